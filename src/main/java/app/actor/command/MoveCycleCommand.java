/*
 * Walks the actor a requested number of leg cycles in half-cycle steps. Execute snaps the distance
 * to halves and starts a move animation facing the current track angle. Each update counts half
 * cycles from the looping track's progress and pushes the actor along that heading. The command
 * finishes when the counted halves match the target or the track disappears. Execute must run
 * first, because update reads cycles and heading from it.
 */
package app.actor.command;

import geom.Transform;
import geom.Vector2;
import geom.WorldConfig;

import math.MathUtils;

import rounding.Rounding;

import rs.lib.mp.spine.SpineTrackEntry;

import landscape.spine.ActorTrackData;

/**
 * Moves actor the specified number of legs cycles.
 */
public final class MoveCycleCommand extends ActorCommand {
    private final float distance;
    /**
     * Target cycle count, set in execute as a multiple of 0.5.
     */
    private float cycles;
    /**
     * Half cycles counted so far, compared against cycles in update.
     */
    private float accumulatedCycles;
    /**
     * Track progress in loops at the previous update, starting at 0.
     */
    private float lastProgress;
    /**
     * Heading in degrees, taken from the current track when the animation starts.
     */
    private int heading;

    public MoveCycleCommand(float distance) {
        this.distance = distance;
    }

    public MoveCycleCommand(int distance) {
        this((float) distance);
    }

    private final boolean playMoveAnimation() {
        String selectedAnimation;
        getActor().getLandscapeActor().setVisible(true);
        if (getActor().getSpineActor().getTrackEntries()[0] != null) {
            // Without a track entry at slot 0 the heading falls back to 0.
            this.heading = (int) getActor().getAngleByTrack(getActor().getSpineActor().getCurrentTrack());
        } else {
            this.heading = 0;
        }
        // The second argument tells selectAnimationForAngle whether the heading is non-negative.
        selectedAnimation = getActor().selectAnimationForAngle(this.heading, this.heading >= 0);
        SpineTrackEntry entry = getActor().getTrackQueue().setAnimation(0, new ActorTrackData(selectedAnimation));
        if (entry == null) {
            // A null entry throws, so the method returns true in every other case.
            throw new IllegalStateException("Required value was null.");
        }
        getActor().getSpineActor().applyTurnTrackTime(selectedAnimation, entry);
        return true;
    }

    // Adds half a cycle each time the track progress passes a whole or half cycle mark
    private final void trackCycles(SpineTrackEntry spineTrackEntry) {
        // Progress measured in loops: 1.3 means the track has played 1.3 times its duration.
        float trackTime = spineTrackEntry.getTrackTime() / spineTrackEntry.getTrackDuration();
        float floor = (float) Math.floor(trackTime);
        float fraction = trackTime - floor;
        // The previous progress is taken relative to the current loop's floor. For example, going
        // from 0.9 to 1.1 gives prevFraction -0.1 and fraction 0.1, so the wrap adds half a cycle.
        // Going from 1.4 to 1.6 crosses 0.5 the same way.
        float prevFraction = this.lastProgress - floor;
        if (((prevFraction < 0.0f && fraction >= 0.0f) || (prevFraction < 0.5f && fraction >= 0.5f))) {
            this.accumulatedCycles += 0.5f;
        }
        this.lastProgress = trackTime;
    }

    @Override
    public String describe() {
        return "moveCycle(cycles=" + this.cycles + ")";
    }

    @Override
    public void update(float dt) {
        SpineTrackEntry current = getActor().getSpineObject().getState().getCurrent(0);
        // Both counts are compared in half-cycle units, so a target of 1.5 is met once three
        // halves have been counted.
        if (current == null || ((float) Math.rint(this.accumulatedCycles * 2.0f)) == ((float) Math.rint(this.cycles * 2.0f))) {
            finish();
            return;
        }
        trackCycles(current);
        WorldConfig worldConfig = WorldConfig.INSTANCE;
        // The factor converts degrees to radians.
        double d = this.heading * 0.017453292f;
        Vector2 direction = new Vector2((float) Math.cos(d), (float) Math.sin(d));
        Vector2 actorPosition = getActor().getActorPosition();
        // The target is a point one unit along the heading in image space, mapped back to world
        // space.
        Vector2 imageTarget = getActor().toImageSpace(actorPosition).add(direction);
        Transform worldSpace = getActor().toWorldSpace(imageTarget);
        // Takes the world point's first and third components minus the position, normalizes that
        // direction and scales it by the skeleton's scale.
        Vector2 velocity = new Vector2(worldSpace.getValues()[0], worldSpace.getValues()[2]).sub(actorPosition).normalize().mul(getActor().getSpineActor().getScale());
        // The horizontal part is mirrored by the skeleton's facing direction.
        velocity.getValues()[0] = velocity.getValues()[0] * MathUtils.directionSign(getActor().getSpineActor().getDirection());
        getActor().getMotionState().moveTo(velocity, getActor().getMotionState().getRate(), dt);
        getActor().getMotionState().constrainToBounds(dt);
    }

    @Override
    public void execute() {
        if (getActor().getSpineActor().isSpawned()) {
            // The distance is doubled, rounded and halved, so cycles lands on a half step.
            // Anything under half a cycle ends the command at once.
            this.cycles = Rounding.round(this.distance * 2f) / 2f;
            if (this.cycles < 0.4999f) {
                finish();
                return;
            } else if (!playMoveAnimation()) {
                finish();
                return;
            } else {
                return;
            }
        }
        // Only a spawned actor can move; any other actor throws here.
        throw new IllegalArgumentException("Actor " + getActor().getSpineActor().getName() + " is not spawned");
    }
}
