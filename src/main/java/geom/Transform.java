package geom;

/**
 * A three-component world vector (x, y, z): a position or a velocity in the landscape's world.
 */
public class Transform {
    /**
     * The array is public and every accessor returns this same array, so a write through any of
     * them changes the transform.
     */
    public final float[] values;

    public Transform(float v) {
        this(v, v, v);
    }

    public Transform(float x, float y, float z) {
        values = new float[]{x, y, z};
    }

    public float[] values() {
        return values;
    }

    public float[] getValues() {
        return values;
    }

    public float[] elements() {
        return values;
    }

    public float[] getComponents() {
        return values;
    }

    public float[] getData() {
        return values;
    }

    public float length() {
        return (float) Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
    }

    /** This transform scaled by the factor, as a new one. */
    public Transform times(float f) {
        return new Transform(values[0] * f, values[1] * f, values[2] * f);
    }

    /**
     * False when any component is NaN or infinite.
     */
    public boolean isValid() {
        return Float.isFinite(values[0]) && Float.isFinite(values[1]) && Float.isFinite(values[2]);
    }

    @Override
    public String toString() {
        return "(" + values[0] + ", " + values[1] + ", " + values[2] + ")";
    }
}
