/*
 * Plain stand-in for the phone's M3G (JSR-184) 3D renderer,
 * written for this project; it draws nothing.
 */
package javax.microedition.m3g;

public class Background {

    public void setColor(int argb) {
    }

    public void setColorClearEnable(boolean enable) {
    }
}
