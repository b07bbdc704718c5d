/*
 * Stores a circle's colour and radius as plain fields; the setters only assign, with no checks.
 */
package rs.lib.mp.pixi;

/** A filled circle around the node's position. */
public class Circle extends DisplayObject {

    private int color;
    /**
     * Zero until it is set.
     */
    private float radius;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
