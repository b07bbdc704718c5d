package curve;

/** A point of a {@link Curve}: the value y at x. */
public class CurvePoint {

    /**
     * Fixed once made; a Curve expects its points in increasing x.
     */
    public final float x;
    public final float y;

    public CurvePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
