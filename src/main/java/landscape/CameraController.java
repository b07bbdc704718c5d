package landscape;

/** How far across the landscape's world the camera may move: from the range's start to its end. */
public class CameraController {
    /**
     * Unbounded both ways until set; nothing checks that start is below end.
     */
    private float rangeStart = Float.NEGATIVE_INFINITY;
    private float rangeEnd = Float.POSITIVE_INFINITY;

    public float getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(float rangeStart) {
        this.rangeStart = rangeStart;
    }

    public float getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(float rangeEnd) {
        this.rangeEnd = rangeEnd;
    }
}
