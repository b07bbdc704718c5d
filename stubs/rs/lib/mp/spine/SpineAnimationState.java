/*
 * Stand-in for the skeletal-animation runtime (see SpineObject): part of a replacement that knows
 * no skeleton files.
 */
package rs.lib.mp.spine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the skeletal-animation runtime's animation state (see SpineObject). It knows no
 * skeleton files: every animation name is taken to exist and lasts SpineObject.PLACEHOLDER_DURATION
 * seconds. Each track plays one entry; entries added to a track start when the one before ends.
 */
public class SpineAnimationState {
    private final List<SpineTrackEntry> current = new ArrayList<>();
    private final List<ArrayDeque<SpineTrackEntry>> queued = new ArrayList<>();
    /** The clips' named events, which the entries fire. */
    SpineObject.StateData stateData = new SpineObject.StateData();

    public boolean isNull() {
        return false;
    }

    public boolean hasAnimation(String name) {
        return name != null && !name.isEmpty();
    }

    public float getAnimationDuration(String name) {
        return SpineObject.PLACEHOLDER_DURATION;
    }

    public SpineTrackEntry getCurrent(int track) {
        return track < current.size() ? current.get(track) : null;
    }

    public SpineTrackEntry setAnimation(int track, String name, boolean loop) {
        SpineTrackEntry entry = new SpineTrackEntry(name, loop, SpineObject.PLACEHOLDER_DURATION, 0f);
        entry.state = this;
        ensureTrack(track);
        queued.get(track).clear();
        current.set(track, entry);
        return entry;
    }

    public SpineTrackEntry addAnimation(int track, String name, boolean loop, float delay) {
        SpineTrackEntry entry = new SpineTrackEntry(name, loop, SpineObject.PLACEHOLDER_DURATION, delay);
        entry.state = this;
        ensureTrack(track);
        if (current.get(track) == null) {
            current.set(track, entry);
        } else {
            queued.get(track).add(entry);
        }
        return entry;
    }

    /** Queues an empty clip after the running one: the track empties once the running one ends. */
    public void addEmptyAnimation(int track, float mixDuration, float delay) {
        ensureTrack(track);
        if (current.get(track) == null) return;
        SpineTrackEntry entry = new SpineTrackEntry("", false, 0f, delay);
        entry.state = this;
        queued.get(track).add(entry);
    }

    /** Empties every track. */
    public void setEmptyAnimations(float mixDuration) {
        for (int i = 0; i < current.size(); i++) setEmptyAnimation(i, mixDuration);
    }

    /** Empties the track: its entry ends and nothing is queued on it. */
    public void setEmptyAnimation(int track, float mixDuration) {
        ensureTrack(track);
        queued.get(track).clear();
        current.set(track, null);
    }

    /** Takes the track's entry off, and what is queued after it. */
    public void clearTrack(int track) {
        setEmptyAnimation(track, 0f);
    }

    void update(float dt) {
        for (int track = 0; track < current.size(); track++) {
            SpineTrackEntry entry = current.get(track);
            if (entry == null) continue;
            entry.update(dt);
            if (entry.isComplete() && !queued.get(track).isEmpty()) {
                current.set(track, queued.get(track).poll());
            }
        }
    }

    private void ensureTrack(int track) {
        while (current.size() <= track) {
            current.add(null);
            queued.add(new ArrayDeque<>());
        }
    }
}
