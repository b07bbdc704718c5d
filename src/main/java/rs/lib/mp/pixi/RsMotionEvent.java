package rs.lib.mp.pixi;

/** A touch on the stage, in the stage's coordinates. */
public class RsMotionEvent {

    public enum Action { DOWN, MOVE, UP, CANCEL }

    private final Action action;
    public final float x;
    public final float y;
    /** Set by a listener that has handled the touch. */
    public boolean consumed;

    public RsMotionEvent(Action action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }

    public Action getAction() {
        return action;
    }

    public boolean isDown() {
        return action == Action.DOWN;
    }

    public boolean isCanceled() {
        return action == Action.CANCEL;
    }
}
