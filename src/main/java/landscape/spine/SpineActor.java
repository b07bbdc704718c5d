package landscape.spine;

import geom.Vector2;
import math.MathUtils;
import projection.Projector;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import java.util.Collections;
import java.util.Map;
import landscape.Landscape;
import landscape.LandscapeView;
import rs.lib.mp.pixi.DisplayObject;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.LongRange;
import kotlin.ranges.RangesKt;
import rs.core.event.Signal;
import rs.lib.mp.gl.actor.Actor2dEvent;
import rs.lib.mp.spine.SpineObject;
import yo.lib.mp.model.landscape.LandscapeInfo;
import rs.lib.mp.spine.SpineSkeleton;
import rs.lib.mp.spine.SpineTrackEntry;
import village.ScriptSpineActor;
import yo.lib.mp.gl.landscape.actor.LandscapeActor;

/**
 * A character of the landscape: a skeleton ({@link SpineObject}) placed in the world, run by a
 * script ({@link #runScript}). On every frame of the landscape it updates its script, then its
 * skeleton's tracks. It keeps what plays on each track ({@link #getCurrentAnimations()},
 * {@link #getTrackEntries()}) and its movement mode, "walk" or "run" ({@link #getBaseName()}).
 */
public class SpineActor extends LandscapeActor {

    public enum InertiaMode { INERTIA, NO_INERTIA }

    public enum TurnMode { BY_DIRECTION, BY_ANIMATION }

    /**
     * Tracks 0 to 4; both per-track arrays are this size, and a track index outside it throws.
     */
    private static final int TRACK_COUNT = 5;

    private final SpineObject spineObject;
    /**
     * Holds "" for an empty track from the constructor on, and is updated together with
     * trackEntries.
     */
    private final String[] currentAnimations = new String[TRACK_COUNT];
    private final SpineTrackEntry[] trackEntries = new SpineTrackEntry[TRACK_COUNT];
    /**
     * Kept in a field so that the very same instance can be removed from onTick; a new lambda
     * would not match it.
     */
    private final Function1<Long, Unit> tickListener = deltaMs -> {
        tick(deltaMs);
        return Unit.INSTANCE;
    };
    private ScriptSpineActor script;
    private String baseName = "walk";
    /**
     * Starts facing right (2).
     */
    private int direction = 2;
    private boolean disposed;
    private TurnMode turnMode = TurnMode.BY_DIRECTION;
    /** How far the actor steps when it walks straight, turns, goes sideways or diagonally. */
    public float turnDistance = 1f;
    public float stopDistance = 1f;
    public float sideDistance = 1f;
    public float diagonalDistance = 1f;
    /** The walk cycle's frame at which a walk clip picks up after a turn. */
    public int turnStep;
    private int frameOffsetIndex;

    public void setTurnDistance(float turnDistance) {
        this.turnDistance = turnDistance;
    }

    public void setStopDistance(float stopDistance) {
        this.stopDistance = stopDistance;
    }

    public void setSideDistance(float sideDistance) {
        this.sideDistance = sideDistance;
    }

    public void setDiagonalDistance(float diagonalDistance) {
        this.diagonalDistance = diagonalDistance;
    }

    /** The skins worn over the actor's own, first the season's: "" for none. */
    private final String[] skinNames = {""};

    public String[] getSkinNames() {
        return skinNames;
    }

    /** The rectangle a press must land in, in the actor's space; null for the stand-in's skeleton, which has no bounds. */
    public rs.lib.mp.pixi.Rectangle getHitRect() {
        return null;
    }

    /** How far along x a start or stop clip has carried the actor, at the fraction f of the clip. */
    public float computeWalkShift(String animation, float f) {
        return 0f;
    }

    /** Mirrors the actor's skeleton across. */
    public void setFlipX(boolean flipX) {
        // Flipped means facing left (1); setDirection mirrors the skeleton's x scale.
        setDirection(flipX ? 1 : 2);
    }

    public int loopState;
    /**
     * Default speeds before walkSpeed: 60 for walking, 150 for running, both multiplied by
     * walkSpeed 1.
     */
    private float walkDistance = 60f;
    private float runDistance = 150f;
    private float walkSpeed = 1f;
    private float speedFactor = 1f;
    /** Dispatched when the actor has left the landscape ({@link #exited()}). */
    public final Signal<Actor2dEvent> onExit = new Signal<>();
    private String defaultAnimation = "";
    private boolean hidden;
    private String activity;
    private boolean activityFinished;
    /** How long the actor idles between its moves, in milliseconds. */
    private LongRange idleDelayRange = new LongRange(0, 0);

    public SpineActor(LandscapeView view) {
        this(view, new SpineObject());
    }

    public SpineActor(LandscapeView view, DisplayObject body) {
        super(view, body);
        // The body must be a SpineObject, or this cast throws.
        spineObject = (SpineObject) body;
        // The arrays hold nulls here, so no empty animation is set; every name becomes "".
        clearAllTracks();
    }

    // ---- script

    /** Starts the script on this actor; it replaces any script running before. */
    public void runScript(ScriptSpineActor script) {
        // The old script is finished before it is replaced, so it cannot go on driving the actor.
        if (this.script != null && !this.script.isFinished()) this.script.finish();
        this.script = script;
        // Each script starts without the speed calculator of the one before.
        speedCalculator = null;
        // Removing before adding leaves one registration however often runScript or loadAndRun is
        // called.
        getLandscapeView().getContext().onTick.remove(tickListener);
        getLandscapeView().getContext().onTick.add(tickListener);
        // Started last, so the script sees itself as the actor's script and sees the cleared speed
        // calculator.
        script.start(this);
    }

    /** Runs the script on the next turn of the actor's thread. */
    public void runScriptAsync(ScriptSpineActor script) {
        // Posted, so the script starts on a later turn and not within this call.
        getThreadController().post(() -> runScript(script));
    }

    /**
     * Loads the skeleton, if it is not loaded yet, then runs the function with this actor. The
     * skeletal-animation stand-in has its skeleton at once.
     */
    public void loadAndRun(Function1<? super SpineActor, Unit> function) {
        // The flag is set before the callbacks, so a callback that calls loadAndRun does not
        // repeat the loading; the function runs on every call.
        if (!spineLoaded) {
            spineLoaded = true;
            // A loaded skeleton plays its clips, with a script or without one.
            getLandscapeView().getContext().onTick.remove(tickListener);
            getLandscapeView().getContext().onTick.add(tickListener);
            applySkin();
            // The pending clip starts after the skin has gone on.
            if (pendingAnimation != null) startAnimation(pendingAnimation);
            onBind();
            onSpineLoaded();
            loadedSignal.dispatch(this);
        }
        function.invoke(this);
    }

    /** Dispatched once, when the skeleton has loaded. */
    public final Signal<SpineActor> loadedSignal = new Signal<>();

    public Signal<SpineActor> getLoadedSignal() {
        return loadedSignal;
    }

    /** Takes the actor's hit bounds from its skeleton: the stand-in's skeleton has none, so they stay none. */
    public void updateHitBounds() {
    }

    public boolean isLoaded() {
        return spineLoaded;
    }

    /** The clip the actor starts with, looping, once its skeleton has loaded. */
    public void setPendingAnimation(String animation) {
        pendingAnimation = animation;
    }

    public String getPendingAnimation() {
        return pendingAnimation;
    }

    private String pendingAnimation;

    /** Called when the skeleton has loaded, before its first clip: the actor puts on its skin. */
    protected void applySkin() {
    }

    /** Plays the clip on track 0 from its start, looping. */
    public void startAnimation(String animation) {
        // Replaces whatever plays on track 0.
        trackEntries[0] = spineObject.getState().setAnimation(0, animation, true);
        currentAnimations[0] = animation;
    }

    private boolean spineLoaded;

    /** Called once the skeleton has loaded, before onSpineLoaded: the actor sets up its skeleton's events and look. */
    protected void onBind() {
    }

    /** Called once, when the skeleton has loaded. */
    public void onSpineLoaded() {
    }

    /** Called when the actor comes into a landscape, with that landscape's info. */
    public void onLandscapeSet(LandscapeInfo landscapeInfo) {
    }

    /** Called when the actor is put to work in its landscape, after its skeleton has loaded. */
    public void onEnabled() {
    }

    /** Called when the landscape's time of transition comes. */
    public void onTransitionTime(float deltaTime) {
    }

    /** Whether the actor takes part in the activity that another one asks for. */
    public boolean canPerform(String activityId) {
        return false;
    }

    /** Marks the actor gone from the landscape and tells those that listen on {@link #onExit}. */
    @Override
    public void exited() {
        super.exited();
        doExited();
        onExit.dispatch(new Actor2dEvent(this));
    }

    /** What the actor does once it has left the landscape. */
    protected void doExited() {
    }

    /** Called by a script that has finished. */
    public void onScriptFinished(ScriptSpineActor finished) {
        // Only the script that runs now counts; a script that was replaced and finishes later
        // leaves the new one in place.
        if (finished == script) {
            script = null;
            doScriptFinish(finished);
        }
    }

    /** What the actor does once the script it ran has finished (not when another took over). */
    protected void doScriptFinish(ScriptSpineActor finished) {
    }

    /** Runs the script; once it has finished, the function runs. */
    public void runScript(ScriptSpineActor script, Function0<Unit> onFinish) {
        script.setOnFinishCallback(onFinish);
        runScript(script);
    }

    /** Starts one of the actor's scenes: the actor stays in the landscape when it ends. */
    public void startScript(ScriptSpineActor script) {
        // Set before runScript, so the script is already not removable when it starts.
        script.removable = false;
        runScript(script);
    }

    /** Takes the actor off the stage, once a script is done with it (FinishCommand, GoneCommand). */
    public void leaveStage() {
        requireParent().removeChild(this);
    }

    /** Ends the scene that runs, if any, without its end: the actor idles. */
    public void endScript() {
        ScriptSpineActor running = script;
        // Cleared before cancel, so if the cancelled script reports back through onScriptFinished
        // it no longer matches, and doScriptFinish does not run.
        script = null;
        if (running != null && !running.isFinished()) running.cancel();
    }

    /** Whether a scene runs on the actor now. */
    public boolean isScriptActive() {
        return script != null && script.isActive();
    }

    /**
     * Starts the running scene's clips again after a new skin and the setup pose: they pose the
     * skeleton at once, and the scene goes on where it was (it may be the one bringing the actor out).
     */
    public void restartScript() {
        // An update of zero time poses the skeleton without moving its clips on.
        spineObject.update(0f);
    }

    /** Dispatched when a press on the stage lands on the actor. */
    public final Signal<rs.lib.mp.pixi.RsMotionEvent> onTap = new Signal<>();

    private final Function1<rs.lib.mp.pixi.RsMotionEvent, Unit> stageMotionListener = e -> {
        // Only a down press that is not cancelled counts, on a visible actor that is in a
        // container.
        if (e.isDown() && !e.isCanceled() && isVisible() && getParent() != null) {
            // Where the actor stands, on the stage.
            float[] at = getParent().localToGlobal(new Vector2(getX(), getY())).values;
            // The press must land within 60 stage units of the actor's position on each axis: a
            // square 120 units wide centred on it.
            if (Math.abs(e.x - at[0]) < TAP_RADIUS && Math.abs(e.y - at[1]) < TAP_RADIUS) onTap.dispatch(e);
        }
        return Unit.INSTANCE;
    };

    private static final float TAP_RADIUS = 60f;

    /** On the stage, the actor hears presses on itself ({@link #onTap}). */
    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        // Added on entering the stage and removed on leaving it, so the listener is registered
        // only while the actor is on the stage.
        requireStage().onMotion.add(stageMotionListener);
    }

    @Override
    protected void doStageRemoved() {
        super.doStageRemoved();
        requireStage().onMotion.remove(stageMotionListener);
    }

    public ScriptSpineActor getScript() {
        return script;
    }

    private final java.util.List<Function1<SpineActor, Unit>> afterAnimationFuns = new java.util.ArrayList<>();

    /** Runs the function once, with this actor, right after the actor's next animation step. */
    public void addOnAfterAnimationFun(Function1<SpineActor, Unit> fun) {
        afterAnimationFuns.add(fun);
    }

    /** Drops the functions waiting for the next animation step. */
    public void clearOnAfterAnimationFuns() {
        afterAnimationFuns.clear();
    }

    private boolean active = true;

    /** Whether the actor plays on: an inactive one keeps its pose and its script waits. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** One frame of the landscape. */
    public void tick(long deltaMs) {
        if (disposed) return;
        if (getParent() == null) {
            // An actor taken out of its container stops its own ticks; runScript or loadAndRun
            // registers them again.
            getLandscapeView().getContext().onTick.remove(tickListener);
            return;
        }
        // An inactive actor stays registered but nothing advances, neither its script nor its
        // skeleton.
        if (!active) return;
        // The script runs before the skeleton, so the clips it sets are applied in this same
        // frame.
        if (script != null) script.update(deltaMs);
        // Milliseconds to seconds: 16 ms is 0.016 s.
        spineObject.update(deltaMs / 1000f);
        if (!afterAnimationFuns.isEmpty()) {
            // Copied and cleared before the calls, so functions added during them wait for the
            // next step instead of running now or being lost.
            java.util.List<Function1<SpineActor, Unit>> due = new java.util.ArrayList<>(afterAnimationFuns);
            afterAnimationFuns.clear();
            for (Function1<SpineActor, Unit> fun : due) fun.invoke(this);
        }
        // A track the skeleton has emptied loses its entry here, and its name becomes "".
        for (int i = 0; i < TRACK_COUNT; i++) {
            if (trackEntries[i] != null && spineObject.getState().getCurrent(i) == null) {
                trackEntries[i] = null;
                currentAnimations[i] = "";
            }
        }
    }

    public void dispose() {
        // Set first, so any tick that still comes returns at once.
        disposed = true;
        getLandscapeView().getContext().onTick.remove(tickListener);
        if (script != null) script.dispose();
        doDispose();
    }

    /** Called last when the actor is disposed. */
    protected void doDispose() {
    }

    public boolean isDisposed() {
        return disposed;
    }

    /** Back to the start: no tracks, walking, facing right. */
    public void resetActor() {
        clearAllTracks();
        baseName = "walk";
        resetFrameOffset();
    }

    // ---- skeleton and tracks

    public SpineObject getSpineObject() {
        return spineObject;
    }

    public SpineSkeleton getSkeleton() {
        return spineObject.getSkeleton();
    }

    public Landscape getLandscape() {
        return getLandscapeView().getLandscape();
    }

    public LandscapeInfo getLandscapeInfo() {
        return getLandscape().getInfo();
    }

    /** How far from the viewer the actor stands, in metres: the depth its colour is lit at. */
    public float getDistanceMeters() {
        // Example: a world z of 500 and a metrics scale of 100 give 5 metres.
        return getWorldZ() / getLandscape().getMetrics().scale;
    }

    public String[] getCurrentAnimations() {
        return currentAnimations;
    }

    /** The clip on each track, "" where none plays. */
    public String[] getTrackAnimationNames() {
        return currentAnimations;
    }

    public SpineTrackEntry[] getTrackEntries() {
        return trackEntries;
    }

    /** The indices of the actor's tracks. */
    public int[] getTrackSlots() {
        int[] slots = new int[TRACK_COUNT];
        // Always {0, 1, 2, 3, 4}, as a new array on every call.
        for (int i = 0; i < TRACK_COUNT; i++) slots[i] = i;
        return slots;
    }

    public SpineTrackEntry getCurrentTrack() {
        return trackEntries[0];
    }

    public void clearAllTracks() {
        for (int i = 0; i < TRACK_COUNT; i++) {
            // Only tracks with a clip get an empty animation, with a mix of 0 so they clear at
            // once.
            if (currentAnimations[i] != null && !currentAnimations[i].isEmpty()) {
                spineObject.getState().setEmptyAnimation(i, 0f);
            }
            currentAnimations[i] = "";
            trackEntries[i] = null;
        }
    }

    /** Called when a track gets an entry to play. */
    public void onTrackEvent(int track, ActorTrackData data, SpineTrackEntry previous) {
    }

    /** Shows the animation held at one frame. */
    public void setFrame(String animation, int frame) {
        SpineTrackEntry entry = spineObject.getState().setAnimation(0, animation, false);
        // A time scale of 0 holds the pose; frames count 30 to a second, so frame 45 is 1.5 s.
        entry.setTimeScale(0f);
        entry.setTrackTime(frame / 30f);
        currentAnimations[0] = animation;
        trackEntries[0] = entry;
    }

    public float animationDuration(String animation) {
        return spineObject.getState().getAnimationDuration(animation);
    }

    /** The blend time between clips on track 0. */
    public float mixDuration() {
        SpineTrackEntry entry = trackEntries[0];
        // 0 while track 0 has no entry.
        return entry == null ? 0f : entry.getMixDuration();
    }

    public boolean hasAnimation45() {
        return spineObject.getState().hasAnimation(baseName + "/45");
    }

    public boolean hasTurnAnimation() {
        return spineObject.getState().hasAnimation(baseName + "/turn");
    }

    /** A walk clip that follows a turn starts at the turn's frame of the walk cycle. */
    public void applyTurnTrackTime(String animation, SpineTrackEntry entry) {
        // The turn step counts frames at 30 a second: step 15 starts the clip at 0.5 s.
        entry.setTrackTime(turnStep / 30f);
    }

    /** Frames of the walk cycle between two of the points a walk clip can pick up at. */
    public int getFrameOffset() {
        return 0;
    }

    /** Which of those points the next walk clip picks up at: {@link #turnStep} follows it. */
    public int getFrameOffsetIndex() {
        return frameOffsetIndex;
    }

    public void setFrameOffsetIndex(int index) {
        frameOffsetIndex = index;
        // turnStep is the index times the frame offset; with the offset of 0 given here, it is
        // always 0.
        turnStep = index * getFrameOffset();
    }

    /** Frame ranges (first, last) within named clips; none by default. */
    public Map<String, Pair<Integer, Integer>> getAnimationRanges() {
        return Collections.emptyMap();
    }

    /** Which walk-cycle frame the next walk clip starts at. */
    public void resetFrameOffset() {
        turnStep = 0;
    }

    /** How far a clip of the movement carries the actor: its speed over the clip's length. */
    public float computeOffset(String animation, float speed, float fraction) {
        // Example: speed 60, a clip of 2 s and fraction 0.5 give 60.
        return speed * animationDuration(animation) * fraction;
    }

    /** How far the clip carries the actor. */
    public float getAnimationOffset(String animation) {
        // Uses the speed at the start of the cycle, over the whole clip.
        return computeOffset(animation, computeSpeed(animation, 0f), 1f);
    }

    public String getDefaultAnimation() {
        return defaultAnimation;
    }

    public void setDefaultAnimation(String defaultAnimation) {
        this.defaultAnimation = defaultAnimation;
    }

    /** The names of the skeleton's files, skin and attachments: the stand-in loads none. */
    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    public String getSkinName() {
        return skinName;
    }

    public void setAttachmentNames(String[] attachmentNames) {
        this.attachmentNames = attachmentNames;
    }

    public String[] getAttachmentNames() {
        return attachmentNames;
    }

    private String assetName;
    private String skinName;
    private String[] attachmentNames;

    /** The depth the actor is drawn at instead of its world z; NaN draws it at its world z. */
    public float getPseudoZ() {
        return pseudoZ;
    }

    public void setPseudoZ(float pseudoZ) {
        this.pseudoZ = pseudoZ;
    }

    private float pseudoZ = Float.NaN;

    /** The drawing layer the actor is sorted in before its depth; grandpa at the house door is in layer 2. */
    public int getRenderLayer() {
        return renderLayer;
    }

    public void setRenderLayer(int renderLayer) {
        this.renderLayer = renderLayer;
    }

    private int renderLayer;

    // ---- bones

    /** Where the bone is in the skeleton, at the time track 0 has reached. */
    public Vector2 getBoneLocalPosition(String bone) {
        SpineTrackEntry entry = trackEntries[0];
        // With no entry on track 0 the bone is taken at time 0.
        return spineObject.getBonePosition(bone, entry == null ? 0f : entry.getTrackTime());
    }

    /** Where the bone is in the world: x along the ground and y up, the skeleton scaled and facing as the actor. */
    public Vector2 getBoneWorldPosition(String bone) {
        Vector2 local = getBoneLocalPosition(bone);
        // Only x turns with the facing; both axes are scaled by the actor's scale.
        return new Vector2(getWorldX() + local.values[0] * getScale() * MathUtils.directionSign(direction),
                getWorldY() + local.values[1] * getScale());
    }

    /** Puts the actor at world x and height y. */
    public void setWorldPositionXY(Vector2 position) {
        setWorldX(position.values[0]);
        setWorldY(position.values[1]);
    }

    public LongRange getIdleDelayRange() {
        return idleDelayRange;
    }

    public void setIdleDelayRange(LongRange idleDelayRange) {
        this.idleDelayRange = idleDelayRange;
    }

    // ---- activities and visibility

    /** Kept out of the way while a script walks it about. */
    public boolean isHidden() {
        return hidden;
    }

    public void hide() {
        hidden = true;
    }

    public void show() {
        hidden = false;
    }

    /** The activity the actor takes part in with another one, or none. */
    public void startActivity(String activityId) {
        activity = activityId;
        // It takes the activity on where it is, and goes there first.
        goingActivity = activityId;
        activityFinished = false;
    }

    public String getActivity() {
        return activity;
    }

    /** Asks the actor to join the activity: it takes it on if its script accepts. */
    public void tryActivity(String activityId) {
        // The activity starts only if canPerform accepts it; the default canPerform refuses
        // everything.
        if (canPerform(activityId)) startActivity(activityId);
    }

    /** Whether the actor is on the activity and has not done its part yet. */
    public boolean isActivityActive(String activityId) {
        return hasActivity(activityId) && !activityFinished;
    }

    /** Whether the actor has done its part of its activity. */
    public boolean isActivityFinished() {
        return activityFinished;
    }

    public void finishActivityIfSet() {
        // Marks the activity done only while one is set.
        if (activity != null) activityFinished = true;
    }

    public void stopActivity() {
        // Leaves activityFinished and goingActivity as they are.
        activity = null;
    }

    public boolean hasActivity() {
        return activity != null;
    }

    /** The activity the actor is on its way to, until it gets there ({@link #enterGoingActivity2}). */
    private String goingActivity;

    public String getGoingActivity() {
        return goingActivity;
    }

    /** The actor has got to its activity, or given up on the way: it is on its way to none. */
    public void enterGoingActivity2() {
        goingActivity = null;
    }

    /** Leaves the activity, and the way to it. */
    public void resetActivity2() {
        goingActivity = null;
        stopActivity();
    }

    /** Whether the actor has left the landscape: it is in no container. */
    public boolean isInactive() {
        return getParent() == null;
    }

    public boolean hasActivity(String activityId) {
        // activityId must not be null; while no activity is set this is false.
        return activityId.equals(activity);
    }

    // ---- movement mode

    /** "walk" or "run": the group of the actor's movement clips. */
    public String getBaseName() {
        return baseName;
    }

    /** The movement mode as the walking actors name it. */
    public String getWalkBase() {
        return baseName;
    }

    public void setMode(String mode) {
        baseName = mode;
    }

    /** The plain clip of the movement mode. */
    public String getBaseAnimation() {
        return baseName;
    }

    /** The stop clip that ends a straight walk on the foot facing the viewer. */
    public String getEndAnimationName() {
        // Example: "walk" facing right (2) gives "walk/end_right"; any other direction gives
        // "/end_left".
        return baseName + (direction == 2 ? "/end_right" : "/end_left");
    }

    public TurnMode getTurnMode() {
        return turnMode;
    }

    public void setTurnMode(TurnMode turnMode) {
        this.turnMode = turnMode;
    }

    // ---- facing and speed

    /** 1 faces left, 2 right. */
    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        // Uses the magnitude of the skeleton's scale, so setting the same direction twice does not
        // flip it back.
        spineObject.setScaleX(direction == 1 ? -spineObject.getScale() : spineObject.getScale());
    }

    public int getFacing() {
        return direction;
    }

    public void setFacing(int facing) {
        setDirection(facing);
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(float walkDistance) {
        this.walkDistance = walkDistance;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public void setRunDistance(float runDistance) {
        this.runDistance = runDistance;
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    /** How much a following move pulls in the arrival point. */
    public float getSpeedFactor() {
        return speedFactor;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    /** World units a second for a clip of the movement at stride k (0 to 1 of the cycle). */
    public float computeSpeed(String animation, float strideK) {
        // A script's calculator is asked only for a named clip; a NaN answer falls back to the
        // mode's distance.
        if (speedCalculator != null && animation != null && !animation.isEmpty()) {
            float speed = speedCalculator.invoke(animation, strideK);
            if (!Float.isNaN(speed)) return speed;
        }
        // Example: running gives 150 × walkSpeed; walking at walkSpeed 0.5 gives 60 × 0.5 = 30.
        return ("run".equals(baseName) ? runDistance : walkDistance) * walkSpeed;
    }

    /** A script's own speed for a clip, by its name and place in the cycle; NaN leaves it to the walk. */
    private Function2<String, Float, Float> speedCalculator;

    public Function2<String, Float, Float> getSpeedCalculator() {
        return speedCalculator;
    }

    /** Lasts while the script that set it runs: a new script starts without it. */
    public void setSpeedCalculator(Function2<String, Float, Float> speedCalculator) {
        this.speedCalculator = speedCalculator;
    }

    /** The speed of the clip on track 0 now. */
    public float getCurrentSpeed() {
        SpineTrackEntry entry = trackEntries[0];
        // The fraction through the current cycle: track time 3.5 s of a 1 s clip gives 0.5; no
        // entry, or a zero duration, gives 0 and avoids a division by zero.
        float k = entry == null || entry.getTrackDuration() <= 0f ? 0f
                : entry.getTrackTime() / entry.getTrackDuration() % 1f;
        return computeSpeed(currentAnimations[0], k);
    }

    // ---- on screen

    public float getScreenX() {
        return getX();
    }

    public float getScreenY() {
        return getY();
    }

    /** Moves the actor across, at its depth, to where it is drawn at this frame x. */
    public void setScreenX(float x) {
        Projector projector = getLandscapeView().getProjector();
        // Reverses the projection at the actor's depth: originX 400, far 1000, z 500 and x 600
        // give world x 100.
        setWorldX((x - projector.originX) * getWorldZ() / projector.getFar());
    }

    /** How wide the actor is drawn. */
    public float getScreenWidth() {
        return spineObject.getWidth() * getScale() * spineObject.getScaleY();
    }

    /** The world x, at depth z, just past the screen's edge on the side of the direction. */
    public float getOffViewportWorldX(int direction, float z) {
        // The stage's left edge (x 0) or right edge (its width), converted into the parent's space
        // in place.
        Vector2 edge = new Vector2(direction == 2 ? getLandscapeView().getStage().getWidth() : 0f, 0f);
        requireParent().globalToLocal(edge, edge);
        Projector projector = getLandscapeView().getProjector();
        // Moved out by one drawn width, so the actor is wholly off the screen.
        float frameX = edge.values[0] + MathUtils.directionSign(direction) * getScreenWidth();
        return (frameX - projector.originX) * z / projector.getFar();
    }

    /** The world x, at the actor's depth, of the screen's edge on the side of the direction. */
    public float getViewportSideWorldX(int direction) {
        // Takes the drawn width back off, converted to world units at the actor's depth, leaving
        // the edge itself.
        return getOffViewportWorldX(direction) - MathUtils.directionSign(direction) * getScreenWidth() * getWorldZ()
                / getLandscapeView().getProjector().getFar();
    }

    /** The world xs, at the actor's depth, from the screen's left edge to its right one. */
    public ClosedFloatingPointRange<Float> getViewportWorldXRange() {
        // Runs from the left edge (1) to the right one (2).
        return RangesKt.rangeTo(getViewportSideWorldX(1), getViewportSideWorldX(2));
    }

    public float getOffViewportWorldX(int direction) {
        return getOffViewportWorldX(direction, getWorldZ());
    }

    public boolean isSpawned() {
        return getParent() != null;
    }

    /** Whether the actor's track changes are logged on their own; nothing turns this on. */
    public boolean isDebugTracks() {
        return false;
    }

    /** Tints the skeleton for its depth; the placeholder shape has one colour. */
    public void updateColorTransform() {
    }

    // ---- speed, skeleton and what the skeleton carries

    /** How fast the actor walks: its walk speed, which the walk distance is multiplied by. */
    public void setSpeed(float speed) {
        // Sets the multiplier, not a speed in units: the walk or run distance is multiplied by it.
        walkSpeed = speed;
    }

    /** The script the actor runs now. */
    public ScriptSpineActor getCurrentScript() {
        return script;
    }

    /** Loads the skeleton anew after its file has changed: the skin goes on again. */
    public void invalidateSkeleton() {
        applySkin();
    }

    private SpineActor partner;
    private String partnerSlot;

    /** Notes the actor whose skeleton is put in this one's slot: its partner until released. */
    public void setPartner(SpineActor actor, String slot) {
        partner = actor;
        partnerSlot = slot;
    }

    public boolean hasPartner() {
        return partner != null;
    }

    /**
     * Holds the other actor as its partner, beside this one: offsetX along the way the partner faces
     * and offsetZ in depth, until {@link #detachPartner} lets it go.
     */
    public void nestActor(SpineActor actor, float offsetX, float offsetZ) {
        partner = actor;
        // The x offset turns with the partner's facing; its world y is left as it is.
        actor.setWorldX(getWorldX() + offsetX * MathUtils.directionSign(actor.getDirection()));
        actor.setWorldZ(getWorldZ() + offsetZ);
    }

    public void nestActor(SpineActor actor, float offsetX) {
        nestActor(actor, offsetX, 0f);
    }

    /** Lets the partner held by {@link #nestActor} go. */
    public void detachPartner(SpineActor actor) {
        // Only the actor held as partner is let go; any other leaves the partner in place.
        if (partner == actor) {
            partner = null;
            partnerSlot = null;
        }
    }

    /** Takes the partner's skeleton out of this one's slot. */
    public void releasePartner() {
        // The slot is emptied only if it still holds the partner's skeleton; the partner fields
        // are cleared either way.
        if (spineObject.getSlotSkeleton(partnerSlot) == partner.getSpineObject()) {
            spineObject.removeSkeletonFromSlot(partnerSlot);
        }
        partner = null;
        partnerSlot = null;
    }
}
