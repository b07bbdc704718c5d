package rs.lib.mp.pixi;

/** A width and a height. */
public class Size {
    /**
     * Fixed once made, so a new size needs a new object.
     */
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
