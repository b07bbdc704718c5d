package app.grandma;

import app.actor.command.ActorCommand;
import app.actor.command.StayCommand;
import events.EventBus;
import geom.Vector2;
import landscape.spine.SpineActor;
import random.Ordering;
import village.NewYearLandscape;
import village.walk.ActorHelper;
import village.walk.WalkingActor;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of grandma's scripts: each comes out of the house (or starts in place, with flag 1),
 * does its part and goes back in. Grandpa's actor knows it as his grandma's script. A script
 * loads its props first ({@link #onPrepare}), sets its scene up when it enters ({@link #initScene}),
 * queues its next steps each time its queue runs out ({@link #queueActions}) and cleans up when it
 * finishes ({@link #doFinish}).
 */
public abstract class GrandmaMood extends ActorHelper {
    /** The node of the house's door, where grandma comes out and goes back in. */
    public static final int HOUSE_NODE = 2;

    /**
     * 0 until setStartState sets it; 2 means she started at the house door.
     */
    private int startState;
    /** The other actors the scene is played with. */
    private final List<SpineActor> actorsList = new ArrayList<>();
    /** The way she faces once her walk to the scene's spot has ended: 1 left, 2 right. */
    private int directionMode;

    protected GrandmaMood(String id) {
        super(id);
    }

    /**
     * Throws ClassCastException when the script runs on an actor that is not a Grandma.
     */
    public Grandma getGrandma() {
        return (Grandma) getActor();
    }

    /**
     * Throws ClassCastException when the actor is not a WalkingActor.
     */
    public WalkingActor getWalker() {
        return (WalkingActor) getActor();
    }

    public WalkingActor walkingActor() {
        return getWalker();
    }

    public SpineActor actorView() {
        return getActor();
    }

    public NewYearLandscape getLandscape() {
        return getLandscapeContext().getVillage();
    }

    public NewYearLandscape getVillageLandscape() {
        return getLandscape();
    }

    public EventBus eventBus() {
        return getEventBus();
    }

    /** The time scale of the scene's clips. */
    public float getScale() {
        return getUnitScale();
    }

    /** The dice the scripts roll for their variants. */
    public Ordering getOrdering() {
        // One shared generator for every script.
        return Ordering.INSTANCE;
    }

    /**
     * The live list, not a copy, so a caller's changes are the script's own.
     */
    public List<SpineActor> getActorsList() {
        return actorsList;
    }

    public int getDirectionMode() {
        return directionMode;
    }

    public void setDirectionMode(int directionMode) {
        this.directionMode = directionMode;
    }

    /** Grandma's scripts queue their steps as they go, not as one list. */
    @Override
    protected void buildScript() {
    }

    /** Her scripts end with her gone into the house: the next one brings her back in sight. */
    @Override
    protected void onInit() {
        getActor().setVisible(true);
        super.onInit();
        // Props load last, after the base class has initialised the script.
        onPrepare();
    }

    /** Grandma's scripts never end for an empty queue: they end with their FinishCommand. */
    @Override
    protected void onEnter() {
        initScene();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Subclasses queue their next steps after the base class's reset.
        queueActions();
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // The subclass's cleanup runs after the base finish.
        doFinish();
    }

    /** Loads what the scene needs before it starts: its props. */
    protected void onPrepare() {
    }

    /** Sets the scene up: without flag 1 she first comes out of the house's door. */
    protected void initScene() {
        // Flag 1 means she is already in place; otherwise she is put at the house door (state 2).
        if (!hasFlag(1)) setStartState(2);
    }

    /** Queues her next steps, once her queue has run out. */
    protected void queueActions() {
    }

    protected void doFinish() {
    }

    /** A scene's hook for the prop skeleton it put on her. */
    protected void detachSkeleton() {
    }

    /** Gets grandma ready for a test: she stands still where she is. */
    public void prepareTestbed() {
        stopActorMotion();
    }

    /** How the script starts her: 2 puts her at the house's door, coming out of it. */
    public void setStartState(int state) {
        startState = state;
        // Only state 2 moves her; any other state is just stored.
        if (state == 2) {
            // Only x and z are set, so her height stays as it was.
            getActor().setWorldPositionXZ(getNavigation().getNode(HOUSE_NODE).getPosition());
        }
    }

    public int getStartState() {
        return startState;
    }

    /** Puts her, stopped, at the node plus the offset. */
    public void stopAndSetPositionToNode(int node, float offsetX, float offsetZ) {
        stopActorMotion();
        setPositionToNodeWithOffset(node, new Vector2(offsetX, offsetZ));
    }

    public void setPositionToNodeWithOffset(int node, Vector2 offset) {
        // The offset is in world units along x and z, added to the node's position.
        getActor().setWorldPositionXZ(getNavigation().getNode(node).getPosition().add(offset));
    }

    /** One frame of her scene: her head follows what it looks at. */
    public void tickState(float dt) {
        // dt is in seconds, and the head turn takes whole milliseconds: 0.0169 becomes 16, and
        // anything under 0.001 becomes 0.
        getWalker().updateHeadTurn((int) (dt * 1000));
    }

    /** The command grandma waits with between her steps: she shows and stands. */
    public ActorCommand createDefaultCommand() {
        // A new command on every call, so no two steps share one.
        return new StayCommand(false);
    }

    /**
     * Same as createDefaultCommand, so overriding that one changes both.
     */
    public ActorCommand buildWaitCommand() {
        return createDefaultCommand();
    }
}
