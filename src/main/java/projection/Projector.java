package projection;

/**
 * Projects points of the landscape's world (x across, y up from the ground, z away from the
 * viewer) onto its frame. The horizon runs at originY; z = far is drawn at scale 1; the eye is as
 * high as puts the ground at z = near on the frame's lower edge, 2 * originY.
 */
public class Projector {

    public float originX;
    public float originY;
    public float width;
    /**
     * near and far start equal, so the eye starts at originY, level with the horizon.
     */
    private float near = 1f;
    private float far = 1f;

    public float getNear() {
        return near;
    }

    public float getFar() {
        return far;
    }

    /** How much bigger than at z = far things at z are drawn. */
    public float zoomFor(float z) {
        // For example, far = 10 and z = 5 gives 2. z must not be 0.
        return far / z;
    }

    public void setNear(float near) {
        this.near = near;
    }

    public void setFar(float far) {
        this.far = far;
    }

    /** The frame's height: the horizon runs across its middle. */
    public float getHeight() {
        return 2 * originY;
    }

    private geom.Vector2 target;
    private float angle;
    private geom.Vector2 nextTarget;
    private float nextAngle;
    private boolean invalid;

    /** The point of the frame the camera looks at, as last committed. */
    public geom.Vector2 getTarget() {
        return target;
    }

    /** Takes effect on {@link #commit()} after {@link #invalidate()}. */
    public void setTarget(geom.Vector2 target) {
        nextTarget = target;
    }

    /** The camera's angle in degrees, as last committed. */
    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        nextAngle = angle;
    }

    /** Marks the target and angle set since the last commit as to be taken up. */
    public void invalidate() {
        invalid = true;
    }

    /** Takes up, together, the target and angle set since the camera was invalidated. */
    public void commit() {
        // Without an invalidate, whatever was set waits. Target and angle land together, so a
        // commit never mixes an old one with a new one.
        if (!invalid) return;
        invalid = false;
        target = nextTarget;
        angle = nextAngle;
    }

    public float projectX(float x, float z) {
        // x = 0 falls on originX. With far = 10 and z = 20, x is drawn at half size.
        return originX + x * far / z;
    }

    public float projectY(float y, float z) {
        // Ground (y = 0) at z = near then lands on originY + originY * near / far * far / near = 2
        // * originY, the frame's lower edge.
        float eyeHeight = originY * near / far;
        return originY + (eyeHeight - y) * far / z;
    }
}
