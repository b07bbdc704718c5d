package math;

/** A mutable span of floats from min to max. */
public class Range {
    public float min;
    public float max;

    public Range(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    /** The middle of the range. */
    public float getPosition() {
        // The mean of the two ends: [2, 6] gives 4.
        return (min + max) / 2f;
    }

    /** The value at fraction t of the way from min to max. */
    public float lerp(float t) {
        // A t outside 0..1 goes past the ends.
        return min + (max - min) * t;
    }

    /** Widens the span by the given amount on each side. */
    public void scaleBy(float amount) {
        // An amount of 1 turns [2, 4] into [1, 5]; a negative amount narrows the span.
        min -= amount;
        max += amount;
    }

    @Override
    public String toString() {
        return "[" + min + ", " + max + "]";
    }
}
