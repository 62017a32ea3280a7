/*
 * Plain stand-in for the phone's M3G (JSR-184) 3D renderer,
 * written for this project; it draws nothing.
 */
package javax.microedition.m3g;

/** A 4x4 float matrix, row-major; post* methods multiply on the right (M = M * X). */
public class Transform {

    private final float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
        }
    }

    public void set(Transform transform) {
        System.arraycopy(transform.m, 0, m, 0, 16);
    }

    public void get(float[] matrix) {
        System.arraycopy(m, 0, matrix, 0, 16);
    }

    public void postTranslate(float tx, float ty, float tz) {
        for (int r = 0; r < 16; r += 4) {
            m[r + 3] += m[r] * tx + m[r + 1] * ty + m[r + 2] * tz;
        }
    }

    public void postScale(float sx, float sy, float sz) {
        for (int r = 0; r < 16; r += 4) {
            m[r] *= sx;
            m[r + 1] *= sy;
            m[r + 2] *= sz;
        }
    }

    /** Rotates by angle degrees about the axis (ax, ay, az); a zero axis leaves M unchanged. */
    public void postRotate(float angle, float ax, float ay, float az) {
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (angle == 0.0f || len == 0.0f) {
            return;
        }
        float x = ax / len;
        float y = ay / len;
        float z = az / len;
        double rad = Math.toRadians(angle);
        float c = (float) Math.cos(rad);
        float s = (float) Math.sin(rad);
        float t = 1.0f - c;
        float[] rot = {
            x * x * t + c,     x * y * t - z * s, x * z * t + y * s,
            y * x * t + z * s, y * y * t + c,     y * z * t - x * s,
            z * x * t - y * s, z * y * t + x * s, z * z * t + c
        };
        for (int r = 0; r < 16; r += 4) {
            float m0 = m[r];
            float m1 = m[r + 1];
            float m2 = m[r + 2];
            for (int j = 0; j < 3; j++) {
                m[r + j] = m0 * rot[j] + m1 * rot[3 + j] + m2 * rot[6 + j];
            }
        }
    }
}
