/*
 * Stand-in for the skeletal-animation runtime (see SpineObject): part of a replacement that knows
 * no skeleton files.
 */
package rs.lib.mp.spine;

/** Stand-in for a skeleton bone (see SpineObject): a named position and scale, never animated. */
public class SpineBone {
    private final String name;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float x;
    public float y;

    SpineBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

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
