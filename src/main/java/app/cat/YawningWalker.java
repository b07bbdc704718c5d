/*
 * Places the cat near navigation node 23 facing direction 1, then queues a yawn animation command
 * when its behavior starts.
 */
package app.cat;

import app.actor.command.AnimationAction;

public final class YawningWalker extends CatScript {

    @Override
    protected void startBehavior() {
        enqueueCommand(new AnimationAction("idle/yawns_in_profile", true));
    }

    @Override
    protected void onSetup() {
        stopActorMotion();
        var nodeVertex = getNavigation().getNode(23).getPosition();
        getActor().setWorldX(nodeVertex.toArray()[0] - 100);
        // The offset from the node is 100 units lower in x and 300 higher in z.
        getActor().setWorldZ(nodeVertex.toArray()[1] + 300);
        getActor().setDirection(1);
        // Copies the direction just set, so both direction values match.
        setDirection2(getActor().getDirection());
        getActor().setVisible(true);
    }

}
