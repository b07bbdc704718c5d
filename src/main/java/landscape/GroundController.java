package landscape;

/** The ground in front: how deep (world units) it reaches into the landscape. */
public class GroundController {
    /**
     * 0 until set.
     */
    private float depth;

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }
}
