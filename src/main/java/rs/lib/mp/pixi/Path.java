package rs.lib.mp.pixi;

import geom.Vector2;
import rs.lib.mp.gl.StageView;
import rs.lib.mp.gl.Texture;

/**
 * A line through its points, smoothed by subdivisions between them, of a colour and thickness;
 * a textured path draws its texture along the line. Its points are in the frame of the container
 * it is drawn in.
 */
public class Path extends DisplayObject {

    /**
     * The container whose frame the points are given in.
     */
    private final Container space;
    private final boolean textured;
    private int color;
    private float thickness = 1f;
    private int subdivisions = 1;
    private Vector2[] points = new Vector2[0];
    private Texture texture;

    /**
     * Whether the path is textured is fixed here; only the texture itself can change later.
     */
    public Path(StageView glContext, Container space, boolean textured) {
        this.space = space;
        this.textured = textured;
    }

    public Path(StageView glContext, Container space) {
        this(glContext, space, false);
    }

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

    public int getSubdivisions() {
        return subdivisions;
    }

    public void setSubdivisions(int subdivisions) {
        this.subdivisions = subdivisions;
    }

    /** The points, in order; they may be written in place. */
    public Vector2[] getPoints() {
        return points;
    }

    public void setPoints(Vector2[] points) {
        this.points = points;
    }

    /** The length of the line through the points. */
    public float getLength() {
        float length = 0f;
        // Sums the straight segments between the points, so fewer than two points give 0. For
        // example, (0,0), (3,4) and (3,10) give 5 + 6 = 11.
        for (int i = 1; i < points.length; i++) length += points[i].sub(points[i - 1]).length();
        return length;
    }

    public Texture getTexture() {
        return texture;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }
}
