package village;

import app.actor.command.ActorCommand;
import app.actor.command.AnimationAction;
import app.actor.command.CallbackCommand;
import app.actor.command.DelayCommand;
import events.EventBus;
import geom.Transform;
import geom.Vector2;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;
import landscape.Landscape;
import landscape.LandscapeView;
import landscape.spine.ActorTrackData;
import landscape.spine.SpineActor;
import math.MathUtils;
import navigation.Navigation;
import projection.Projector;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.spine.SpineObject;
import rs.lib.mp.spine.SpineTrackEntry;
import village.level.VillageMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * An actor's script: what a spine actor does. It owns a command queue, a motion state, a track
 * queue and a sound player. The actor runs it ({@link SpineActor#runScript}): it is initialised
 * and entered, then updated on every frame of the landscape until it finishes. An autonomous
 * script whose queue runs empty asks its AI ({@link #getAiFunc()}) for more, or resets
 * ({@link #resetState()}, {@link #onReset()}).
 */
public abstract class ScriptSpineActor {

    /** An actor that the script watches for: when one of that name comes within the distance. */
    public static class ApproachData {
        private final String name;
        private final float dist;
        /**
         * Set when a matching actor comes within dist, and kept after it leaves.
         */
        private SpineActor cachedActor;
        /**
         * Whether the actor was near at the last check, so that an entry fires once per approach.
         */
        private boolean inside;

        public ApproachData(String name, float dist) {
            this.name = name;
            this.dist = dist;
        }

        public String getName() {
            return name;
        }

        public float getDist() {
            return dist;
        }

        /** The actor found under the name, once it has come near. */
        public SpineActor getCachedActor() {
            return cachedActor;
        }
    }

    /**
     * An activity the script takes part in, told to the village: posted, it stands (as a sticky
     * event) until the script stops it ({@link EventBus#stopActivity}).
     */
    public static class ActivityTask extends EventBus.Event {
        public ActivityTask(String type) {
            super(type, null, 0, true);
        }
    }

    private final String id;
    private final CommandQueue commandQueue = new CommandQueue(this);
    private final MovementController motionState = new MovementController(this);
    private final SpineAnimationPlayer trackQueue = new SpineAnimationPlayer(this);
    private final SoundPlayer soundPlayer = new SoundPlayer(this);
    private final List<ApproachData> approaches = new ArrayList<>();
    private final List<ScriptSpineActor> activeTags = new ArrayList<>();
    /**
     * The shared default generator, not one seeded from SeedSource.
     */
    private final Random tickSource = Random.Default;
    /**
     * Null until start, and every actor accessor below needs it.
     */
    private SpineActor spineActor;
    private Function1<? super ScriptSpineActor, Unit> aiFunc;
    private Function0<Unit> onFinishCallback;
    private Target target;
    private boolean autonomous = true;
    private boolean running;
    private boolean finished;
    private boolean finishWhenIdle;
    private boolean interrupted;
    private boolean cancelled;
    private ScriptSpineActor pendingTask;
    /** Seconds since the script started. */
    private float elapsedTime;
    /** Bits a script sends with its interaction requests; the lowest one holds a target script. */
    private int flags;
    /** Whether the script logs what it does; on with the app's debug logging. */
    private boolean debugLogging = util.Debug.INSTANCE.getEnabled();
    private float walkSpeed = 1f;
    private float facingAngle;
    /**
     * Returned as is, so a caller's changes stick.
     */
    private final Vector2 worldOffset = new Vector2();
    /** False while a move waits for a walk transition to lead into its walk clip. */
    public boolean ready = true;
    /** Whether the actor leaves the landscape when its script is gone. */
    public boolean removable = true;

    protected ScriptSpineActor(String id) {
        this.id = id;
    }

    protected ScriptSpineActor() {
        this("script");
    }

    public String getId() {
        return id;
    }

    // ---- life

    /** Runs the script on the actor: called by {@link SpineActor#runScript}. */
    public void start(SpineActor actor) {
        spineActor = actor;
        if (debugLogging) rs.core.MpLoggerKt.p(actor.getName() + ": script " + id + " starts");
        // The actor's speed is copied once; setWalkSpeed changes only the script's copy.
        walkSpeed = actor.getWalkSpeed();
        // Running is set before the hooks, so isActive is true inside them.
        running = true;
        // Order: attach, init (setup then first moves), enter, exit, start, behaviour, activate,
        // update. If a hook finishes the script, the rest still run.
        onAttach();
        onInit();
        onEnter();
        enterExit();
        onStart();
        onEnterBehavior();
        onActivate();
        onUpdate();
    }

    /** One frame of the landscape, in milliseconds. */
    public void update(long deltaTime) {
        // Does nothing before start and after finish.
        if (!running) return;
        // Time counts through the start delay as well, so the delay is measured from start.
        elapsedTime += deltaTime / 1000f;
        // The queue waits out the start delay.
        if (elapsedTime * 1000f < startDelay) return;
        // The queue takes seconds: 16 ms becomes 0.016.
        commandQueue.update(deltaTime / 1000f);
        // Approaches are checked every frame after the delay, after the queue's step.
        checkApproaches();
        // Catches a queue that empties after checkFinish was called while it was busy.
        if (finishWhenIdle && commandQueue.isIdle()) {
            finish();
        }
    }

    /** Finishes the script once its queue has run out. */
    public void checkFinish() {
        // If the queue is busy now, update finishes the script once it empties.
        finishWhenIdle = true;
        if (commandQueue.isIdle()) {
            finish();
        }
    }

    /** Ends the script now; the actor stops running it. */
    public void finish() {
        // This guard lets cancel, a command's finish and the idle check all reach finish safely.
        if (finished) return;
        finished = true;
        // Stops updates before the hooks run.
        running = false;
        // Order: onFinish, onDetach, dispose, and then the actor, the callback and the signal hear
        // of it.
        onFinish();
        onDetach();
        dispose();
        // Null when the script is finished before it starts.
        if (spineActor != null) spineActor.onScriptFinished(this);
        if (onFinishCallback != null) onFinishCallback.invoke();
        onFinished.dispatch(this);
    }

    /** Dispatched when the script has finished. */
    public final rs.core.event.Signal<ScriptSpineActor> onFinished = new rs.core.event.Signal<>();

    public void dispose() {
        // Called by finish; a second call runs onDispose again.
        onDispose();
    }

    public boolean isFinished() {
        return finished;
    }

    /** Ends the script before its time: another one took the actor over. The script it runs now ends with it. */
    public void cancel() {
        // Set first, so the hooks and listeners of finish see isCancelled as true.
        cancelled = true;
        ActorCommand current = commandQueue.getCurrentCommand();
        // Finishing the child's command cancels the running child with this script.
        if (current instanceof ScriptCommand && !current.isFinished()) current.finish();
        finish();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public float getElapsedTime() {
        return elapsedTime;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** Called when the queue runs empty with no AI to ask: the script queues what comes next. */
    public void resetState() {
        // A script that is to finish once its queue runs out, or has ended, asks for nothing more.
        if (finishWhenIdle || finished) return;
        // Order: reset, idle tick, then the scene pick.
        onReset();
        onIdleTick();
        updateScene();
    }

    public Function0<Unit> getOnFinishCallback() {
        return onFinishCallback;
    }

    /** Runs the task as this script's next step; it is pending until it ends. */
    public void setPendingTask(ScriptSpineActor task) {
        // Setting null clears the field and queues nothing.
        pendingTask = task;
        if (task != null) addScript(task, () -> {
            pendingTask = null;
            return Unit.INSTANCE;
        });
    }

    public ScriptSpineActor getPendingTask() {
        return pendingTask;
    }

    /** Plays a paired scene as this script's next step: the pair takes both its scripts over. */
    public void setPendingTask(app.scripts.PairedScriptInteraction task) {
        // Nothing is queued on this script; the pair binds both scripts itself.
        task.bindScripts();
    }

    public void setOnFinishCallback(Function0<Unit> callback) {
        onFinishCallback = callback;
    }

    /** Called on start, before onEnter: the actor is set up ({@link #onSetup}), then its first moves queued. */
    protected void onInit() {
        // Setup runs first, so the first moves start from the placed actor.
        onSetup();
        startBehavior();
    }

    /** Called from onInit: the script puts the actor where and how it needs it. */
    protected void onSetup() {
    }

    /** Called from onInit, after onSetup: the script queues its first moves. */
    protected void startBehavior() {
    }

    protected void onEnter() {
    }

    protected void onReset() {
    }

    /** The first hook of a starting script, before onInit: it hooks itself up to what it hears. */
    protected void onAttach() {
    }

    /** Called once the script has started, after onInit and onEnter. */
    protected void onStart() {
    }

    /** Called on start, after onStart: the behaviour's opening moves. */
    protected void onEnterBehavior() {
    }

    /** Called on start, after onEnterBehavior. */
    protected void onActivate() {
    }

    /** Called on start, last: the script queues its way to its goal. */
    protected void onUpdate() {
    }

    /** Called with onReset whenever the queue runs empty. */
    protected void onIdleTick() {
    }

    /** Called with onReset whenever the queue runs empty: the script picks its next scene. */
    protected void updateScene() {
    }

    /** The last hook of a finishing script, after onFinish: it lets go of what it hears. */
    protected void onDetach() {
    }

    protected void onFinish() {
    }

    protected void onDispose() {
    }

    /**
     * Milliseconds, compared with elapsed time; 0 means no delay.
     */
    private long startDelay;

    /** Holds the queue back, from the start, for the milliseconds. */
    public void setStartDelay(long millis) {
        startDelay = millis;
    }

    /** Loads what the scene needs (its props) before it starts; a scene base calls it before onStart. */
    protected void onPrepare() {
    }

    /** Whether the actor's head may play its own clips over the body's clip (track 0). */
    public boolean shouldPlayAnim(String anim) {
        return true;
    }

    /** The clip the actor holds still in while it waits: its stand, or the walk's stay. */
    public String getDefaultFrame() {
        // A skeleton with no stand clip falls back to walk/stay; this needs a started script.
        return getSpineObject().getState().hasAnimation("stand") ? "stand" : "walk/stay";
    }

    /** A script that waits for another one to end, or to have nothing more to do (see {@link #isBusy}). */
    public static class Wait extends ScriptSpineActor {
        private final ScriptSpineActor other;

        public Wait(ScriptSpineActor other) {
            super("wait");
            this.other = other;
        }

        @Override
        public void update(long deltaTime) {
            super.update(deltaTime);
            // Checked after its own update, delay or not: a null or finished other ends the wait
            // on the first update.
            if (other == null || other.isFinished() || !other.isBusy()) finish();
        }
    }

    /** Whether the script has something to do: a command of its own, or one of the script it runs now. */
    public boolean isBusy() {
        ActorCommand current = commandQueue.getCurrentCommand();
        // The running child's answer stands for this script, all the way down.
        if (current instanceof ScriptCommand && !current.isFinished()) return ((ScriptCommand) current).script.isBusy();
        return !commandQueue.isIdle();
    }

    /** Whether the script was started with the flag: 1 starts in place instead of at the door. */
    public boolean hasFlag(int flag) {
        // True if any bit of the flag is set: hasFlag(3) with flags 1 is true.
        return (flags & flag) != 0;
    }

    /** Puts the actor at the navigation node plus the offset (x, z). */
    public void setPositionToNodeWithOffset(int node, Vector2 offset) {
        spineActor.setWorldPositionXZ(getNavigation().getNode(node).getPosition().add(offset));
    }

    /** What the script did to its actor's mood: 1 cheered up, -1 spoilt, 0 neither. */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    private int result;

    /** How strongly the scene's walks turn: 1 full, 0 not at all. */
    public float getTurnFactor() {
        return turnFactor;
    }

    public void setTurnFactor(float turnFactor) {
        this.turnFactor = turnFactor;
    }

    private float turnFactor = 1f;

    /** How readily the scene's walks go on to another spot. */
    public void setWalkProbability(float walkProbability) {
        this.walkProbability = walkProbability;
    }

    private float walkProbability = 1f;

    /** How often the scene's actor stops for an idle clip. */
    public void setIdleChance(float idleChance) {
        this.idleChance = idleChance;
    }

    private float idleChance;

    /** The kind of walking actor the script runs: grandpa or grandma. */
    public village.walk.ActorHelper.Kind actorType() {
        // Throws ClassCastException unless the actor is a WalkingActor.
        return ((village.walk.WalkingActor) spineActor).getScriptKind();
    }

    /** Whether the script runs on its actor now: started and not finished. */
    public boolean isActive() {
        // The same flag as isRunning.
        return running;
    }

    /** Ends the script from outside before its time. */
    public void stop() {
        // The same as cancel, so isCancelled becomes true.
        cancel();
    }

    /** Called when the queue switches to a new command, before it starts. */
    public void onStateChanged(ActorCommand action) {
    }

    /** Called by a move that reached its node. */
    public void onTurn(int destination) {
    }

    /** Called when a watched actor comes near. */
    protected void onApproachEntered(ApproachData data) {
    }

    /** Called on start, after onEnter: the script's way of leaving the landscape. */
    public void enterExit() {
    }

    /** Another actor asks this one to join an activity. */
    protected ActivityOutcome handleActivityRequest(String activityId) {
        return ActivityOutcome.PASS;
    }

    /** Asks the script that runs now inside this one first, then this one. */
    public ActivityOutcome resolveActivity(String activityId) {
        ActorCommand current = commandQueue.getCurrentCommand();
        if (current instanceof ScriptCommand && !current.isFinished()) {
            ActivityOutcome outcome = ((ScriptCommand) current).script.resolveActivity(activityId);
            // Any answer other than PASS ends the search; PASS falls through to this script's
            // handler.
            if (outcome != ActivityOutcome.PASS) return outcome;
        }
        return handleActivityRequest(activityId);
    }

    // ---- AI

    public boolean getAutonomous() {
        return autonomous;
    }

    public void setAutonomous(boolean autonomous) {
        this.autonomous = autonomous;
    }

    public Function1<? super ScriptSpineActor, Unit> getAiFunc() {
        return aiFunc;
    }

    /** Puts the script under an outside AI, asked for commands whenever the queue runs empty. */
    public void injectAI(Function1<? super ScriptSpineActor, Unit> aiFunc) {
        this.aiFunc = aiFunc;
    }

    public void extractAI() {
        aiFunc = null;
    }

    /** The scripts this one acts with, as in a paired scene. */
    public List<ScriptSpineActor> getActiveTags() {
        return activeTags;
    }

    /** Whether the script has started and not finished yet. */
    public boolean isRunning() {
        return running;
    }

    /** Whether the actor runs rather than walks. */
    public boolean isRunMode() {
        // False before start.
        return spineActor != null && "run".equals(spineActor.getBaseName());
    }

    /** Takes the AI out if it is the one given, and tells whether it was. */
    public boolean extractIfCurrent(Function1<? super ScriptSpineActor, Unit> ai) {
        // Compared with equals, so a null argument throws.
        if (!ai.equals(aiFunc)) return false;
        extractAI();
        return true;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    // ---- queue

    public CommandQueue getCommandQueue() {
        return commandQueue;
    }

    /** The commands waiting in the queue, next first. */
    public List<ActorCommand> getCommands() {
        // A read-only view, so callers can't change the queue through it.
        return Collections.unmodifiableList(commandQueue.getQueuedCommands());
    }

    public void enqueueCommand(ActorCommand command) {
        commandQueue.addCommand(command);
    }

    public void enqueueCallback(Function1<ScriptSpineActor, Unit> callback) {
        enqueueCommand(new CallbackCommand(callback));
    }

    /** Queues a command to run right after the current one, ahead of the queue. */
    public void queueCommand(ActorCommand command) {
        commandQueue.addPendingCommand(command);
    }

    public void queueCallback(Function1<ScriptSpineActor, Unit> callback) {
        queueCommand(new CallbackCommand(callback));
    }

    public void enqueueWait(long millis) {
        enqueueCommand(new DelayCommand(millis));
    }

    /** Plays the clip on track 0 as the queue's next step. */
    public void playScene(String animation) {
        enqueueCommand(new AnimationAction(animation));
    }

    public void addScript(ScriptSpineActor script) {
        // Nothing extra runs when it ends.
        addScript(script, () -> Unit.INSTANCE);
    }

    /** Runs the script right after the current command, ahead of the queue. */
    public void queueScript(ScriptSpineActor script) {
        // Goes ahead of the queued commands, and nothing extra runs when it ends.
        queueCommand(new ScriptCommand(script, () -> Unit.INSTANCE));
    }

    public void enqueueScript(ScriptSpineActor script) {
        addScript(script);
    }

    /** Queues the script; once it has ended, the callback gets it. */
    public <T extends ScriptSpineActor> void enqueueCommandThen(T script, Function1<? super T, Unit> callback) {
        // The callback gets the script itself, typed as it was given.
        addScript(script, () -> callback.invoke(script));
    }

    /** How far the actor has yet to go to its target, in seconds of its walk. */
    public float getApproachRatio() {
        // The position is read first, so this needs a started script even when there is no target.
        Vector2 position = getActorPosition();
        Target target = this.target;
        if (target == null || !target.hasTarget()) return 0f;
        float speed = spineActor.getCurrentSpeed();
        // 10 units away at speed 2 gives 5 seconds; a stopped actor gives 0.
        return speed <= 0f ? 0f : target.resolvePoint(this).sub(position).length() / speed;
    }

    /** Waits the milliseconds, then runs the callback. */
    public void waitThen(long millis, Function0<Unit> callback) {
        enqueueCommand(new DelayCommand(millis));
        // Both go to the end of the queue, so the wait starts after whatever is queued now.
        enqueueCallback(s -> callback.invoke());
    }

    /** Queues another script: it takes the actor over until it finishes, then done runs. */
    public void addScript(ScriptSpineActor script, Function0<Unit> done) {
        enqueueCommand(new ScriptCommand(script, done));
    }

    private final class ScriptCommand extends ActorCommand {
        private final ScriptSpineActor script;
        private final Function0<Unit> done;

        ScriptCommand(ScriptSpineActor script, Function0<Unit> done) {
            this.script = script;
            this.done = done;
        }

        @Override
        public String describe() {
            return "script(" + script.getId() + ")";
        }

        @Override
        public void execute() {
            // A script that keeps its actor passes that on to the scripts it runs.
            if (!removable) script.removable = false;
            // The child runs on this script's actor, and its start hooks run inside this execute.
            script.start(spineActor);
        }

        @Override
        public void update(float delta) {
            // done runs on the first update after the child has finished, then the command ends.
            if (script.isFinished()) {
                done.invoke();
                finish();
            } else {
                // Seconds back to milliseconds, truncated: 0.0169 s gives 16 ms.
                script.update((long) (delta * 1000));
            }
        }

        /** Ended from outside while the script still runs: the script is cancelled. */
        @Override
        public void finish() {
            // Ended from outside, a running child is cancelled, and done is not run.
            if (!script.isFinished()) script.cancel();
            super.finish();
        }
    }

    // ---- the actor

    /** The actor's own place and look, as the commands set them through their script. */
    public float getPseudoZ() {
        return spineActor.getPseudoZ();
    }

    public void setPseudoZ(float pseudoZ) {
        spineActor.setPseudoZ(pseudoZ);
    }

    public void setRenderLayer(int layer) {
        spineActor.setRenderLayer(layer);
    }

    public float getWorldX() {
        return spineActor.getWorldX();
    }

    public void setWorldX(float worldX) {
        spineActor.setWorldX(worldX);
    }

    public float getWorldZ() {
        return spineActor.getWorldZ();
    }

    public void setWorldZ(float worldZ) {
        spineActor.setWorldZ(worldZ);
    }

    public void setVisible(boolean visible) {
        spineActor.setVisible(visible);
    }

    public SpineActor getSpineActor() {
        return spineActor;
    }

    public SpineActor getLandscapeActor() {
        return spineActor;
    }

    /** The actor the script runs. */
    public SpineActor getActor() {
        return spineActor;
    }

    public SpineObject getSpineObject() {
        return spineActor.getSpineObject();
    }

    public LandscapeView getLandscapeView() {
        return spineActor.getLandscapeView();
    }

    public Landscape requireLandscape() {
        return spineActor.getLandscape();
    }

    /** The village landscape the actor lives in. */
    public NewYearLandscape getVillageLandscape() {
        // Throws ClassCastException if the landscape isn't a NewYearLandscape.
        return (NewYearLandscape) spineActor.getLandscape();
    }

    /** The village the actor lives in. */
    public VillageArena getLandscapeContext() {
        return ((NewYearLandscape) spineActor.getLandscape()).getArena();
    }

    public EventBus getActivityController() {
        return getLandscapeContext().getEventBus();
    }

    /** The arena the actor plays in. */
    public VillageArena getScene() {
        return getLandscapeContext();
    }

    public EventBus getEventBus() {
        return getActivityController();
    }

    /** Plays the actor's sounds. */
    public SoundPlayer getController() {
        // The same player as getSoundPlayer.
        return soundPlayer;
    }

    public Navigation getNavigation() {
        return getLandscapeContext().getNavigation();
    }

    public VillageMap getVillageMap() {
        return getLandscapeContext().getVillageMap();
    }

    public Container getContainer() {
        return spineActor.getParent();
    }

    public MovementController getMotionState() {
        return motionState;
    }

    public SpineAnimationPlayer getTrackQueue() {
        return trackQueue;
    }

    public SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    public Random getTickSource() {
        return tickSource;
    }

    /** The actor's facing: 1 left, 2 right. */
    public int getDirection2() {
        return spineActor.getDirection();
    }

    public void setDirection2(int direction) {
        spineActor.setDirection(direction);
    }

    public float getWalkSpeed() {
        return walkSpeed;
    }

    public void setWalkSpeed(float walkSpeed) {
        this.walkSpeed = walkSpeed;
    }

    /** Sideways drift added to walking, along the facing. */
    public float getFacingAngle() {
        return facingAngle;
    }

    public void setFacingAngle(float facingAngle) {
        this.facingAngle = facingAngle;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    /** An interrupted actor takes no turns. */
    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isDebugEnabled() {
        return debugLogging;
    }

    public boolean getDebugEnabled() {
        return debugLogging;
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugLogging = debugEnabled;
    }

    /** The speed of the script's time against the landscape's. */
    public float getUnitScale() {
        return 1f;
    }

    /** The actor on the ground: world x and z. */
    public Vector2 getActorPosition() {
        // A new vector on each call; changing it moves nothing.
        return new Vector2(spineActor.getWorldX(), spineActor.getWorldZ());
    }

    /** Where the actor's frame sits against the ground's: added to positions written back. */
    public Vector2 getWorldOffset() {
        return worldOffset;
    }

    /** The ground's height at a point: the village's ground is flat. */
    public float getBrightnessAt(Vector2 position) {
        return 0f;
    }

    public void stopActorMotion() {
        // Zeroes all three components of the velocity in place.
        float[] v = motionState.getVelocity().values;
        v[0] = 0f;
        v[1] = 0f;
        v[2] = 0f;
    }

    // ---- walking

    public void startWalking() {
        spineActor.setMode("walk");
    }

    public void startRunning() {
        spineActor.setMode("run");
    }

    /** Plays the animation on the track; a NaN facing leaves the actor's facing as it is. */
    public SpineTrackEntry setState(int track, String animation, boolean loop, float facing) {
        // The facing is truncated to an int direction: 2.0 gives 2, right.
        if (!Float.isNaN(facing)) setDirection2((int) facing);
        return trackQueue.setAnimation(track, new ActorTrackData(animation, loop));
    }

    public float getAnimationSpeed(int track, String name) {
        return 1f;
    }

    public float getBlendTime(String cur, String next) {
        return 0.2f;
    }

    /** Clips that lead from one animation to another, or null. */
    public String[] getTransitionAnimations(String cur, String next) {
        return null;
    }

    /** Clips that turn the actor round between two walk animations, or null. */
    public String[] getTurnAnimations(String cur, String next) {
        // One turn clip, named from the mode: walk gives walk/turn.
        return new String[]{spineActor.getBaseName() + "/turn"};
    }

    protected Set<String> getMoveAnimations() {
        String mode = spineActor.getBaseName();
        // A new set on each call: run gives run/default, run/0, run/45 and run/90.
        return new java.util.HashSet<>(java.util.Arrays.asList(mode + "/default", mode + "/0", mode + "/45", mode + "/90"));
    }

    /**
     * Plays next after the transition clips from cur, if there are any. First it calls back with
     * whether next follows cur smoothly: through transition clips, or as the clip already playing.
     * Returns the entry of next.
     */
    public SpineTrackEntry playTransition(String cur, String next, boolean loop, Function1<? super Boolean, Unit> callback) {
        String[] transition = getTransitionAnimations(cur, next);
        // The callback hears before any clip is set.
        if (callback != null) callback.invoke(transition != null || next.equals(cur));
        if (transition != null) {
            for (int i = 0; i < transition.length; i++) {
                // The third argument is true for every clip after the first in the chain, next
                // included when there is a transition.
                trackQueue.setAnimation(0, new ActorTrackData(transition[i], false, i > 0));
            }
        }
        return trackQueue.setAnimation(0, new ActorTrackData(next, loop, transition != null));
    }

    public SpineTrackEntry playTransition(String cur, String next, boolean loop) {
        return playTransition(cur, next, loop, null);
    }

    /** Turns round without a turn clip: the facing flips, then the callback runs. */
    public void onTransition(boolean isFront, String animation, Function0<Unit> callback) {
        // Only the facing flips: no clip plays, and the callback runs at once.
        setDirection2(MathUtils.flipDirection(getDirection2()));
        callback.invoke();
    }

    /** The walk clip for a heading: straight (0), diagonal (45) or along the depth (90). */
    public String selectAnimationForAngle(float angle, boolean isFront) {
        // The angle is folded into 0..90 and snapped to 45: 20 gives 0, 22.5 gives 45, -100 gives
        // 90.
        int step = Math.round(Math.min(Math.abs(angle), 90f) / 45f) * 45;
        String mode = spineActor.getBaseName();
        if (step == 0) return mode + "/0";
        // Only front clips use the bare number; the others add from_.
        return isFront ? mode + "/" + step : mode + "/from_" + step;
    }

    /** The heading, in degrees, that the entry's walk clip shows. */
    public float getAngleByTrack(SpineTrackEntry entry) {
        return entry == null ? 0f : directionOf(entry.getAnimationName());
    }

    /** The heading, in degrees, that a walk clip's name tells: "walk/45" is 45. */
    public int directionOf(String animation) {
        // walk/from_45 also gives 45, and a name with no number, such as walk/default, gives 0.
        String last = animation.substring(animation.lastIndexOf('/') + 1).replace("from_", "");
        try {
            return Integer.parseInt(last);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- image space: the landscape frame the projector draws the ground onto

    private Projector projector() {
        return getLandscapeView().getProjector();
    }

    /** A ground point (x, z) in the landscape frame. */
    public Vector2 toImageSpace(Vector2 ground) {
        float[] g = ground.values;
        // A ground point sits at height 0, and g[1] is its z.
        return new Vector2(projector().projectX(g[0], g[1]), projector().projectY(0f, g[1]));
    }

    /** A world point (x, y, z) in the landscape frame. */
    public Vector2 worldToImageSpace(Transform world) {
        float[] w = world.values;
        // x is projected from x and z, and y from y and z; index 1 is height.
        return new Vector2(projector().projectX(w[0], w[2]), projector().projectY(w[1], w[2]));
    }

    /** The ground point that a frame point shows. */
    public Transform toWorldSpace(Vector2 image) {
        return toWorldSpaceAtHeight(image, 0f);
    }

    /** The world point at height y that a frame point shows. */
    public Transform toWorldSpaceAtHeight(Vector2 image, float y) {
        Projector p = projector();
        float eyeHeight = p.originY * p.getNear() / p.getFar();
        // With originY 100, near 10, far 100: eyeHeight 10, and frame y 150 at height 0 gives z =
        // 10 * 100 / 50 = 20. Frame y equal to originY gives an infinite or NaN z.
        float z = (eyeHeight - y) * p.getFar() / (image.values[1] - p.originY);
        // A frame x 30 right of originX at z 20 gives x = 30 * 20 / 100 = 6.
        float x = (image.values[0] - p.originX) * z / p.getFar();
        return new Transform(x, y, z);
    }

    /** How far apart two ground points are in the landscape frame. */
    public Vector2 getOffsetBetween(Vector2 from, Vector2 to) {
        return toImageSpace(to).sub(toImageSpace(from));
    }

    // ---- approaches

    public void addApproach(ApproachData data) {
        approaches.add(data);
    }

    private void checkApproaches() {
        Container container = getContainer();
        // Before the actor has a container, nothing is checked.
        if (container == null) return;
        for (ApproachData data : approaches) {
            SpineActor near = null;
            for (DisplayObject other : container.getChildren()) {
                if (other instanceof SpineActor && other != spineActor && data.name.equals(other.getName())) {
                    SpineActor actor = (SpineActor) other;
                    Vector2 d = new Vector2(actor.getWorldX(), actor.getWorldZ()).sub(getActorPosition());
                    // If several actors are near, the last one in child order wins.
                    if (d.length() < data.dist) near = actor;
                }
            }
            // Fires only on entry: an actor that stays near triggers once, and one that leaves and
            // comes back fires again.
            if (near != null && !data.inside) {
                data.cachedActor = near;
                onApproachEntered(data);
            }
            data.inside = near != null;
        }
    }

    /**
     * A prop of the scene: a skeleton of the named asset beside the actor, at the scale, playing
     * the animation once it shows; it starts hidden.
     */
    public SpineActor createSpineActor(String name, String animation, float scale) {
        SpineActor prop = new SpineActor(getLandscapeView());
        prop.setName(name);
        prop.setAssetName(name);
        prop.setScale(scale);
        prop.setPendingAnimation(animation);
        prop.setVisible(false);
        // Added beside the actor, so the script's actor needs a parent.
        getContainer().addChild(prop);
        // The load's result is ignored, and the prop is returned at once.
        prop.loadAndRun(loaded -> Unit.INSTANCE);
        return prop;
    }

    public void removeActor() {
        // The script keeps its reference to the actor after this.
        spineActor.leaveStage();
    }
}
