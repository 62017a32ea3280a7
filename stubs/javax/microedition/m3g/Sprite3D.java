/*
 * Plain stand-in for the phone's M3G (JSR-184) 3D renderer,
 * written for this project; it draws nothing.
 */
package javax.microedition.m3g;

public class Sprite3D extends Node {

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
    }
}
