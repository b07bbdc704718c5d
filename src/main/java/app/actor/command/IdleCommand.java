/*
 * Holds the actor in an idle pose for a time counted from frame updates. Execute picks the first
 * idle animation the skeleton has. Update eases motion toward a zero transform and counts the time
 * down.
 */
package app.actor.command;

import geom.Transform;

import java.util.List;

import collection.ListUtils;

import rs.core.MpLoggerKt;

import village.ScriptSpineActor;

public class IdleCommand extends ActorCommand {
    private final String description;
    private int remainingMillis;
    private float lastFacing;

    public IdleCommand(int millis) {
        remainingMillis = millis;
        description = "idle(" + millis + " ms)";
        // NaN is passed unchanged to setState as the facing.
        lastFacing = Float.NaN;
    }

    @Override
    public String describe() {
        return description;
    }

    @Override
    public void update(float dt) {
        // Each frame steers motion toward a zero transform at the current rate, so the actor comes
        // to rest instead of stopping dead.
        getActor().getMotionState().moveTo(new Transform(0.0f), getActor().getMotionState().getRate(), dt);
        int deltaMs = (int) (dt * 1000);
        // The 50 ms cap per frame works as in a delay, so slow frames lengthen the idle time.
        remainingMillis -= Math.min(50, deltaMs);
        if (remainingMillis <= 0) {
            finish();
        }
    }

    @Override
    public void execute() {
        getActor().getLandscapeActor().setVisible(true);
        // Tried in order, from the most specific to the most generic: the actor's own idle, then
        // the shared fallbacks.
        List<String> queue = ListUtils.of(new String[]{
                getActor().getSpineActor().getBaseName() + "/idle",
                "idle/default",
                "idle",
                "stand"
        });
        for (String animation : queue) {
            if (getActor().getSpineObject().getState().hasAnimation(animation)) {
                getActor().setState(getActor().getSpineActor().getTrackSlots()[0], animation, true, lastFacing);
                return;
            }
        }
        // When no animation is found the idle still runs until its time is up; only this log marks
        // the failure.
        MpLoggerKt.severe(getActor().getLandscapeActor().getName() + ".setState() Can't find animation for idle");
    }
}
