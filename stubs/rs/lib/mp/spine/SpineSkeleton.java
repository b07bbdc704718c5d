/*
 * Stand-in for the skeletal-animation runtime (see SpineObject): part of a replacement that knows
 * no skeleton files.
 */
package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a skeleton (see SpineObject): it has whatever bone is asked for; skins and the
 * slots' attachments change nothing on the placeholder shape.
 */
public class SpineSkeleton {
    private final Map<String, SpineBone> bones = new HashMap<>();

    public SpineBone findBone(String name) {
        return bones.computeIfAbsent(name, n -> new SpineBone());
    }

    public void setAttachment(String slot, String attachment) {
    }

    public void setSkin(String skin) {
    }
}
