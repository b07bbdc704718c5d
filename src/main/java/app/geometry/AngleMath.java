package app.geometry;

/**
 * Utility class for working with angles in radians.
 */
public final class AngleMath {

    /**
     * Returns a double argument shifted to range of -pi, pi.
     *
     * @param angle value
     */
    public final double wrapAngle(double angle) {
        // Shifting by pi before the positive modulo and back after maps, for example, 4 to about
        // -2.28 and pi to pi.
        return mod(angle + Math.PI, 2 * Math.PI) - Math.PI;
    }

    /**
     * Returns a float argument shifted to range of -pi, pi.
     * At most one full turn is added or subtracted.
     *
     * @param angle value
     */
    public final float wrapAngleF(float angle) {
        float a = angle;
        if (a > Math.PI) a -= 2 * (float) Math.PI;
        if (a < -Math.PI) a += 2 * (float) Math.PI;
        return a;
    }

    // Remainder that is moved into (0, range] when it is not positive
    private double mod(double arg, double range) {
        double res = arg % range;
        // Java's % keeps the dividend's sign, so a zero or negative remainder gets one range
        // added.
        return res > 0 ? res : res + range;
    }

    public static final AngleMath instance = new AngleMath();

    private AngleMath() {}

}
