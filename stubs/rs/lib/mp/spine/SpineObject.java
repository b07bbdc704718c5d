/*
 * Stand-in for the skeletal-animation runtime (Spine): the skeleton files and their runtime are
 * not here. It knows no skeleton files: every animation asked for exists and runs for a
 * placeholder duration, bones stay where they are put, a skeleton put in another's slot is only
 * noted there, and the skeleton is drawn as one solid placeholder shape in a colour of its own.
 * Named events: those the app adds ({@link StateData#addEvent}) fire at their frame, or at the
 * clip's end if the placeholder clip is shorter; those that the skeleton files would hold and the
 * app's scripts wait for (see {@link StateData}) fire at the clip's end.
 */
package rs.lib.mp.spine;

import geom.Vector2;
import rs.core.event.Signal;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Sprite;

public class SpineObject extends Container {
    /** How long every animation runs, in seconds. */
    public static final float PLACEHOLDER_DURATION = 1f;

    public final Signal<SpineObject> onPreUpdate = new Signal<>();
    public final Signal<SpineObject> onPostUpdate = new Signal<>();

    private final SpineAnimationState state = new SpineAnimationState();
    private final SpineSkeleton skeleton = new SpineSkeleton();
    private Sprite shape;

    /** The placeholder shape, made once the skeleton is in its actor: coloured by the actor's name. */
    private void addShape() {
        String name = getParent() == null ? null : getParent().getName();
        if (shape != null || name == null) return;
        int color = 0x808080 | (name.hashCode() & 0x7F7F7F);
        shape = new Sprite(new Texture(24f, 20f, color, Texture.Shape.OVAL, Float.NaN, Float.NaN));
        addChild(shape);
    }

    /**
     * How wide the skeleton is, in its own units. The skeleton files' sizes are unknown: it is 24
     * on screen (before the depth zoom) whatever scale the app gives its actor.
     */
    public float getWidth() {
        float scale = getParent() == null ? 0f : Math.abs(getParent().getScaleY());
        return scale == 0f ? 24f : 24f / scale;
    }

    public SpineAnimationState getState() {
        return state;
    }

    public SpineSkeleton getSkeleton() {
        return skeleton;
    }

    public boolean isLoaded() {
        return true;
    }

    private boolean useCulling = true;
    private boolean playing = true;

    /** Whether the runtime skips drawing the skeleton off screen: the stand-in only keeps it. */
    public boolean getUseCulling() {
        return useCulling;
    }

    public void setUseCulling(boolean useCulling) {
        this.useCulling = useCulling;
    }

    /** Whether the skeleton plays its clips by itself: the stand-in only keeps it. */
    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getSkelHash() {
        return getParent() == null ? null : getParent().getName();
    }

    public int getHandle() {
        return System.identityHashCode(this);
    }

    /** Advances the tracks by dt seconds. */
    public void update(float dt) {
        addShape();
        if (shape != null) {
            float k = getWidth() / 24f;
            shape.setScale(k);
            shape.setX(-getWidth() / 2f);
            shape.setY(-20f * k);
        }
        onPreUpdate.dispatch(this);
        state.update(dt);
        onPostUpdate.dispatch(this);
    }

    /** What the skeleton knows of its animations beside the clips: events set at a time of a clip. */
    public final StateData stateData = new StateData();

    public StateData getStateData() {
        return stateData;
    }

    {
        state.stateData = stateData;
    }

    /**
     * The named events of the clips, by clip name. It starts with the events that the skeleton
     * files would hold and the app's scripts wait for: grandma's milk bowl is on the ground ("on",
     * taking it out) or off it ("off", taking it in); the milk bucket is in her hand ("on", at the
     * start of milking), set down ("off", at its end), and the milk runs ("milk"). The stand-in has
     * no timing for them and fires them at the clip's end.
     */
    public static class StateData {
        private final java.util.Map<String, java.util.List<Object[]>> events = new java.util.HashMap<>();

        public StateData() {
            String[][] fileEvents = {
                {"bowl_milk/take_out", "on"}, {"bowl_milk/take_in", "off"},
                {"milk/start", "on"}, {"milk/start2", "on"}, {"milk/milk", "milk"}, {"milk/milk2", "milk"},
                {"milk/end", "off"}, {"milk/end2", "off"},
            };
            for (String[] e : fileEvents) addEvent(e[0], Integer.MAX_VALUE, e[1]);
        }

        /** Adds the event to the clip at the frame (30 a second). */
        public void addEvent(String animation, int frame, String event) {
            events.computeIfAbsent(animation, a -> new java.util.ArrayList<>()).add(new Object[] {frame / 30f, event});
        }

        /** The clip's events, each a time in seconds and a name. */
        java.util.List<Object[]> getEvents(String animation) {
            return events.getOrDefault(animation, java.util.Collections.emptyList());
        }
    }

    /** The stand-in draws no slots: the slot's colour transform has nothing to tint. */
    public void setSlotColorTransform(String slot, float[] transform) {
    }

    /** As above, with the runtime's flag for how the slot takes it: the stand-in tints nothing either way. */
    public void setSlotColorTransform(String slot, float[] transform, boolean premultiplied) {
        setSlotColorTransform(slot, transform);
    }

    public void setAttachment(String slot, String attachment) {
        skeleton.setAttachment(slot, attachment);
    }

    /** Tints the attachment, 0xRRGGBB: the stand-in draws no attachments, so it keeps nothing. */
    public void setAttachmentColor(String attachment, int color) {
    }

    /** Plays the animation on the track from its start. */
    public SpineTrackEntry setAnimation(int track, String name, boolean loop) {
        return state.setAnimation(track, name, loop);
    }

    /** Plays the animation on the track; queued, it starts when the running one ends. */
    public SpineTrackEntry setAnimation(int track, String name, boolean loop, boolean queue) {
        return queue ? state.addAnimation(track, name, loop, 0f) : state.setAnimation(track, name, loop);
    }

    /** The blend time between clips: the stand-in blends nothing, so it is only kept. */
    public float getDefaultMix() {
        return defaultMix;
    }

    public void setDefaultMix(float defaultMix) {
        this.defaultMix = defaultMix;
    }

    private float defaultMix;

    /** The skeletons drawn in the slots of this one, by slot name. */
    private final java.util.Map<String, SpineObject> slotSkeletons = new java.util.HashMap<>();

    /**
     * Draws the skeleton in the slot, with the slot's transform (rotation, scale, shear and offset);
     * the stand-in keeps only which skeleton is in which slot.
     */
    public void attachSkeletonToSlot(String slot, String name, float rotation, float scaleX, float scaleY,
            float shearX, float shearY, float x, float y, float alpha, boolean visible, SpineObject skeleton) {
        slotSkeletons.put(slot, skeleton);
    }

    public void removeSkeletonFromSlot(String slot) {
        slotSkeletons.remove(slot);
    }

    public SpineObject getSlotSkeleton(String slot) {
        return slotSkeletons.get(slot);
    }

    /** Where the bone is at the given time of the track-0 animation. */
    public Vector2 getBonePosition(String bone, float time) {
        SpineBone b = skeleton.findBone(bone);
        return new Vector2(b.x, b.y);
    }

    public void setBonePosition(String bone, Vector2 position) {
        SpineBone b = skeleton.findBone(bone);
        b.x = position.values[0];
        b.y = position.values[1];
    }

    private String skeletonFile;

    /** Loads the skeleton from the named file; the stand-in only keeps the name. */
    public void setSkeleton(String file) {
        skeletonFile = file;
    }
}
