/*
 * Mutable holder for an integer mode and an enabled flag, with plain getters and setters; both
 * start at their defaults, 0 and false.
 */
package app.state;

public final class ModeState {

    private int mode;

    private boolean enabled;

    public final int getMode() {
        return this.mode;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

}
