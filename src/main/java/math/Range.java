package math;

/** A closed range of floats, start to end. */
public class Range {

    public final float start;
    public final float end;

    public Range(float start, float end) {
        this.start = start;
        this.end = end;
    }

    /** The value at fraction t of the way from start to end. */
    public float lerp(float t) {
        return start + (end - start) * t;
    }
}
