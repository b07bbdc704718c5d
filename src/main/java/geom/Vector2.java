package geom;

import java.util.Arrays;
import java.util.Random;

/**
 * A two-component vector; on the village ground the components are world x and world z.
 * The arithmetic returns new vectors, except normalize, which works in place.
 */
public class Vector2 {
    /**
     * One generator shared by every call to random.
     */
    private static final Random random = new Random();

    /**
     * The accessors hand out this array itself; set and normalize change it, and with it hashCode,
     * so a vector changed while held in a HashSet or as a map key is lost there.
     */
    public final float[] values;

    public Vector2() {
        this(0f, 0f);
    }

    public Vector2(float v) {
        this(v, v);
    }

    public Vector2(float x, float y) {
        values = new float[]{x, y};
    }

    public Vector2(Vector2 v) {
        this(v.values[0], v.values[1]);
    }

    /** A random vector of length up to r. */
    public static Vector2 random(float r) {
        // The angle is uniform in [0, 2π) and the length uniform in [0, r), so the result is
        // always shorter than r.
        double angle = random.nextDouble() * Math.PI * 2;
        float length = r * random.nextFloat();
        return new Vector2((float) Math.cos(angle) * length, (float) Math.sin(angle) * length);
    }

    public float[] values() {
        return values;
    }

    public float[] getValues() {
        return values;
    }

    public float[] data() {
        return values;
    }

    public float[] getData() {
        return values;
    }

    public float[] toArray() {
        return values;
    }

    public float[] getArray() {
        return values;
    }

    public float get(int i) {
        return values[i];
    }

    public void set(int i, float value) {
        values[i] = value;
    }

    public float getX() {
        return values[0];
    }

    public float getY() {
        return values[1];
    }

    public float[] coords() {
        return values;
    }

    public float[] getCoords() {
        return values;
    }

    /** This vector turned by the angle, in degrees. */
    public Vector2 rotate(float degrees) {
        double a = Math.toRadians(degrees);
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        // Positive degrees turn counterclockwise with x right and y up: (1, 0) by 90 gives about
        // (0, 1).
        return new Vector2(values[0] * c - values[1] * s, values[0] * s + values[1] * c);
    }

    public Vector2 shift(Vector2 v) {
        return add(v);
    }

    public Vector2 add(Vector2 v) {
        return new Vector2(values[0] + v.values[0], values[1] + v.values[1]);
    }

    /** This vector moved along x by dx. */
    public Vector2 offsetX(float dx) {
        return new Vector2(values[0] + dx, values[1]);
    }

    public Vector2 plus(Vector2 v) {
        return add(v);
    }

    public Vector2 sub(Vector2 v) {
        return new Vector2(values[0] - v.values[0], values[1] - v.values[1]);
    }

    public Vector2 minus(Vector2 v) {
        return sub(v);
    }

    public Vector2 subtract(Vector2 v) {
        return sub(v);
    }

    public Vector2 mul(Vector2 v) {
        return new Vector2(values[0] * v.values[0], values[1] * v.values[1]);
    }

    public Vector2 multiply(Vector2 v) {
        return mul(v);
    }

    public Vector2 mul(float f) {
        return scale(f);
    }

    public Vector2 scale(float f) {
        return new Vector2(values[0] * f, values[1] * f);
    }

    public Vector2 divide(float f) {
        // Dividing by 0 gives infinite or NaN components; isFinite tells.
        return new Vector2(values[0] / f, values[1] / f);
    }

    public Vector2 divideScalar(float f) {
        return divide(f);
    }

    /**
     * Works in place and returns this. A zero vector is left as it is instead of becoming NaN.
     */
    public Vector2 normalize() {
        float length = length();
        if (length > 0f) {
            values[0] /= length;
            values[1] /= length;
        }
        return this;
    }

    /** A unit-length copy; the vector itself stays. */
    public Vector2 normalized() {
        return copy().normalize();
    }

    public Vector2 copy() {
        return new Vector2(this);
    }

    @Override
    public Vector2 clone() {
        return copy();
    }

    public float squareLength() {
        return values[0] * values[0] + values[1] * values[1];
    }

    public float length() {
        return (float) Math.sqrt(squareLength());
    }

    public boolean isFinite() {
        return Float.isFinite(values[0]) && Float.isFinite(values[1]);
    }

    @Override
    public boolean equals(Object o) {
        // Exact float comparison: NaN equals NaN, but 0.0 and -0.0 differ.
        return o instanceof Vector2 && Arrays.equals(values, ((Vector2) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return "(" + values[0] + ", " + values[1] + ")";
    }
}
