/*
 * Holds a filled rectangle's size, colour and pivot as plain fields; none of the values is checked
 * or clamped.
 */
package rs.lib.mp.pixi;

/** A filled rectangle whose pivot point sits at the node's position. */
public class RectShape extends DisplayObject {

    /**
     * Width and height start at 0, so a new shape covers no area until both are set.
     */
    private float width;
    private float height;
    private int color;
    private float pivotX;
    private float pivotY;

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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }
}
