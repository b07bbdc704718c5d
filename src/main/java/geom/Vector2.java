package geom;

/** A two-component vector. */
public class Vector2 {

    private final float[] coords;

    public Vector2(float x, float y) {
        coords = new float[] {x, y};
    }

    /** Its components, x then y; writing to the array changes the vector. */
    public float[] toArray() {
        return coords;
    }
}
