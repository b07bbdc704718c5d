/*
 * Stand-in for the skeletal-animation runtime (see SpineObject): part of a replacement that knows
 * no skeleton files.
 */
package rs.lib.mp.spine;

/** Stand-in for a skeleton bone (see SpineObject): a position and scale, never animated. */
public class SpineBone {
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float x;
    public float y;

    public float getWorldX() {
        return x;
    }

    public float getWorldY() {
        return y;
    }

    public float getScale() {
        return scaleX;
    }
}
