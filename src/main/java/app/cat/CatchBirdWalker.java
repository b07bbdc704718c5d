/*
 * Places the cat beside navigation node 8, facing direction 2, and starts a non-looping tree
 * animation partway in; its behavior start does nothing.
 */
package app.cat;

import rs.lib.mp.spine.SpineTrackEntry;

import landscape.spine.ActorTrackData;

public final class CatchBirdWalker extends CatScript {

    @Override
    protected void startBehavior() {}

    @Override
    protected void onSetup() {
        stopActorMotion();
        var nodeVertex = getNavigation().getNode(8).getPosition();
        // The actor stands 120 units below the node in x and keeps the node's z.
        getActor().setWorldX(nodeVertex.toArray()[0] - 120);
        getActor().setWorldZ(nodeVertex.toArray()[1]);
        getActor().setDirection(2);
        setDirection2(2);
        getActor().setVisible(true);
        // setAnimation on track 0 may return null, and the branch below turns that into an
        // IllegalStateException.
        SpineTrackEntry trackEntry = getTrackQueue()
                .setAnimation(0,
                        new ActorTrackData("scene/tree/up_catch_bird", false, false, false));
        if (trackEntry != null) {
            // Start the track 120 frames in, at 30 frames per second
            var trackTime = 120 / 30f;
            // 120 / 30 gives 4, so the track resumes at 4 seconds.
            trackEntry.setTrackTime(trackTime);
        } else {
            throw new IllegalStateException("Required value was null.");
        }
    }

}
