package curve;

/**
 * A piecewise linear function through points given in increasing x; before the first point and
 * after the last it keeps their values.
 */
public class Curve {

    private final CurvePoint[] points;

    public Curve(CurvePoint[] points) {
        this.points = points;
    }

    public float getValue(float x) {
        // Needs at least one point, since an empty array throws here.
        if (x <= points[0].x) {
            return points[0].y;
        }
        for (int i = 1; i < points.length; i++) {
            CurvePoint a = points[i - 1];
            CurvePoint b = points[i];
            if (x <= b.x) {
                // For example, between (0, 0) and (10, 20), x = 5 gives 10.
                return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
            }
        }
        return points[points.length - 1].y;
    }
}
