package rs.lib.mp.pixi;

import geom.Vector2;
import rs.lib.mp.gl.Texture;

/** A convex polygon, filled with a colour or with a texture mapped by its points' uvs. */
public class Convex extends DisplayObject {

    private int color;
    /**
     * Starts as an empty array rather than null, so reading the points before any are set gives no
     * corners instead of failing.
     */
    private Vector2[] points = new Vector2[0];
    private Vector2[] uvs = new Vector2[0];
    private Texture texture;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The corners, in order, in the object's own frame. */
    public Vector2[] getPoints() {
        return points;
    }

    public void setPoints(Vector2[] points) {
        // Keeps the array given, not a copy, so later writes to it change this shape.
        this.points = points;
    }

    /** Where each corner falls on the texture, 0 to 1. */
    public Vector2[] getUvs() {
        return uvs;
    }

    public void setUvs(Vector2[] uvs) {
        this.uvs = uvs;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }
}
