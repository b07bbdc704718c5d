/*
 * Stand-in for the skeletal-animation runtime (see SpineObject): part of a replacement that knows
 * no skeleton files.
 */
package rs.lib.mp.spine;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a skeleton (see SpineObject): it has whatever bone is asked for, and remembers the
 * skin and the slots' attachments it is given.
 */
public class SpineSkeleton {
    private final Map<String, SpineBone> bones = new HashMap<>();
    private final Map<String, String> attachments = new HashMap<>();
    private String skin = "";

    public SpineBone findBone(String name) {
        return bones.computeIfAbsent(name, SpineBone::new);
    }

    public void setAttachment(String slot, String attachment) {
        attachments.put(slot, attachment);
    }

    public String getAttachment(String slot) {
        return attachments.get(slot);
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getSkin() {
        return skin;
    }
}
