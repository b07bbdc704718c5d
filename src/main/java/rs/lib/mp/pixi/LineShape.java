/*
 * Holds a straight line's colour, thickness and two end points as plain fields, with no checks on
 * the values.
 */
package rs.lib.mp.pixi;

import geom.Vector2;

/** A straight line from start to end, of a colour and thickness. */
public class LineShape extends DisplayObject {

    private int color;
    private float thickness = 1f;
    /**
     * The setters keep the caller's vector and the getters return it, so writing into it changes
     * the stored point.
     */
    private Vector2 start = new Vector2(0f, 0f);
    private Vector2 end = new Vector2(0f, 0f);

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
    }

    public Vector2 getStart() {
        return start;
    }

    public void setStart(Vector2 start) {
        this.start = start;
    }

    public Vector2 getEnd() {
        return end;
    }

    public void setEnd(Vector2 end) {
        this.end = end;
    }
}
