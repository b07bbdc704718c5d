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
        return far / z;
    }

    public void setNear(float near) {
        this.near = near;
    }

    public void setFar(float far) {
        this.far = far;
    }

    public float projectX(float x, float z) {
        return originX + x * far / z;
    }

    public float projectY(float y, float z) {
        float eyeHeight = originY * near / far;
        return originY + (eyeHeight - y) * far / z;
    }
}
