package rounding;

public final class Rounding {
    private Rounding() {
    }

    /** The nearest whole number, halves rounded up. */
    public static float round(float value) {
        // Floor after adding a half sends halves upward. For example, 2.5 gives 3 and -2.5 gives
        // -2.
        return (float) Math.floor(value + 0.5f);
    }
}
