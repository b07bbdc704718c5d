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

    /** The height at which a bone that nobody has placed sits: the placeholder shape's top. */
    public static final float PLACEHOLDER_BONE_HEIGHT = 20f;

    /** The root sits at the origin; any other bone at the placeholder shape's top until placed. */
    public SpineBone findBone(String name) {
        return bones.computeIfAbsent(name, n -> {
            SpineBone bone = new SpineBone();
            if (!"root".equals(n)) bone.y = PLACEHOLDER_BONE_HEIGHT;
            return bone;
        });
    }

    public void setAttachment(String slot, String attachment) {
    }

    private String skin;

    /** The skin the skeleton wears: the stand-in keeps its name and draws nothing of it. */
    public void setSkin(String skin) {
        this.skin = skin;
    }

    public String getSkin() {
        return skin;
    }

    /** Puts the bones and slots back as the skeleton file sets them up: the stand-in's bones stay. */
    public void setToSetupPose() {
    }
}
