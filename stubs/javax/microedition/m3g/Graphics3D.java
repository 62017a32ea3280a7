/*
 * Plain stand-in for the phone's M3G (JSR-184) 3D renderer,
 * written for this project; it draws nothing.
 */
package javax.microedition.m3g;

public class Graphics3D {

    private static final Graphics3D INSTANCE = new Graphics3D();

    private int lightCount;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        return INSTANCE;
    }

    public void bindTarget(Object target, boolean depthBuffer, int hints) {
    }

    public void releaseTarget() {
    }

    public void clear(Background background) {
    }

    public void setCamera(Camera camera, Transform transform) {
    }

    public void resetLights() {
        lightCount = 0;
    }

    /**
     * The stub returns 0, 1, 2 and so on until resetLights, ignoring light and transform; M3G also
     * returns the light's index but throws NullPointerException on a null light.
     */
    public int addLight(Light light, Transform transform) {
        return lightCount++;
    }

    /**
     * The stub draws nothing and checks no arguments, unlike M3G, which renders into the bound
     * target and throws when no target is bound.
     */
    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
    }

    public void render(Node node, Transform transform) {
    }
}
