package rs.lib.mp.pixi;

/** A tap on the stage, at x, y of the stage. */
public class TapEvent {

    /**
     * In the stage's coordinates.
     */
    public final float x;
    public final float y;

    public TapEvent(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
