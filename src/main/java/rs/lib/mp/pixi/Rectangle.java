/*
 * A mutable rectangle whose public fields and getter and setter pairs reach the same four values.
 */
package rs.lib.mp.pixi;

/** A rectangle: its top-left corner, width and height. */
public class Rectangle {

    public float x;
    public float y;
    public float width;
    public float height;

    /**
     * Leaves the corner, width and height all at 0.
     */
    public Rectangle() {
    }

    public Rectangle(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
