/*
 * Plain stand-in for the phone's M3G (JSR-184) 3D renderer,
 * written for this project; it draws nothing.
 */
package javax.microedition.m3g;

public class Appearance {

    public void setMaterial(Material material) {
    }

    public void setPolygonMode(PolygonMode polygonMode) {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
    }

    public void setTexture(int index, Texture2D texture) {
    }
}
