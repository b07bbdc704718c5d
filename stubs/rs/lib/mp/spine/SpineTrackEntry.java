/*
 * Stand-in for the skeletal-animation runtime (see SpineObject): part of a replacement that knows
 * no skeleton files.
 */
package rs.lib.mp.spine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the skeletal-animation runtime's track entry (see SpineObject): one animation
 * playing on one track for a placeholder duration.
 */
public class SpineTrackEntry {
    private final String animationName;
    private boolean loop;
    private float trackTime;
    private float trackDuration;
    private float timeScale = 1f;
    private float mixDuration;
    private float delay;
    private boolean reverse;
    private float alpha = 1f;
    private boolean completeFired;
    private final List<Runnable> onComplete = new ArrayList<>();
    private Listener listener;

    /** Hears the entry's events: {@link #COMPLETE} when a play-through ends. */
    public interface Listener {
        void onEvent(SpineAnimationState state, int type, SpineTrackEntry entry, String event);
    }

    /** The type of event when a play-through of the entry ends. */
    public static final int COMPLETE = 3;

    /** The type of a named event that the clip fires at a time of its own. */
    public static final int EVENT = 5;

    SpineAnimationState state;

    SpineTrackEntry(String animationName, boolean loop, float duration, float delay) {
        this.animationName = animationName;
        this.loop = loop;
        this.trackDuration = duration;
        this.delay = delay;
    }

    public String getAnimationName() {
        return animationName;
    }

    public boolean isNull() {
        return false;
    }

    public boolean isPlaying() {
        return !isComplete() || loop;
    }

    /** True once the first play-through has ended, looping or not. */
    public boolean isComplete() {
        return trackTime >= trackDuration;
    }

    public boolean getLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(float trackTime) {
        this.trackTime = trackTime;
    }

    public float getTrackDuration() {
        return trackDuration;
    }

    public void setTrackDuration(float trackDuration) {
        this.trackDuration = trackDuration;
    }

    /** How long the play-through has yet to run, in seconds. */
    public float getTrackRemainingTime() {
        return Math.max(trackDuration - trackTime, 0f);
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        this.timeScale = timeScale;
    }

    public float getMixDuration() {
        return mixDuration;
    }

    public void setMixDuration(float mixDuration) {
        this.mixDuration = mixDuration;
    }

    public boolean getReverse() {
        return reverse;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /** How much the clip counts against the tracks below it, 0 to 1. */
    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public Listener getListener() {
        return listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    /** Holds the entry where it is: its time moves only when it is set. */
    public void stop() {
        timeScale = 0f;
    }

    /** Runs the callback once, when the entry first completes. */
    public void runOnComplete(Runnable callback) {
        onComplete.add(callback);
    }

    /** Fires the clip's named events whose time, in each play-through, has come since the time before. */
    private void fireEvents(float before) {
        if (listener == null || trackDuration <= 0f || state == null) return;
        int last = loop ? (int) (trackTime / trackDuration) : 0;
        for (int cycle = (int) (before / trackDuration); cycle <= last; cycle++) {
            for (Object[] event : state.stateData.getEvents(animationName)) {
                float at = cycle * trackDuration + Math.min((Float) event[0], trackDuration);
                if (at > before && at <= trackTime && listener != null) listener.onEvent(state, EVENT, this, (String) event[1]);
            }
        }
    }

    /** Advances the entry; returns false while it still waits out its delay. */
    boolean update(float dt) {
        float step = dt * timeScale;
        if (delay > 0f) {
            delay -= step;
            if (delay > 0f) return false;
            step = -delay;
            delay = 0f;
        }
        float before = trackTime;
        trackTime += step;
        fireEvents(before);
        if (isComplete() && !completeFired) {
            completeFired = true;
            for (Runnable callback : new ArrayList<>(onComplete)) callback.run();
            if (listener != null) listener.onEvent(state, COMPLETE, this, "");
        }
        return true;
    }
}
