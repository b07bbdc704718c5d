/*
 * Runs a walk-around-the-house scene with no inertia and the debug setting on. onStart puts the
 * grandpa at node 34 with a tenfold speed factor and plays one animation. onReset queues two
 * mirrored legs: first to node 45 and then to node 11. Each leg waits for looping tracks, turns
 * through 45 to 90 with transition clips, runs two move cycles and turns back to 0.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.MoveAction
import app.actor.command.MoveCycleCommand
import app.actor.command.WaitTracks
import landscape.spine.SpineActor
import geom.Vector2
import village.walk.ActorHelper

class GrandpaWalkAroundHouseScene : GrandpaBaseScene("grandpa_walk_around_house") {

    init {
        motionState.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
        setDebugEnabled(true)
    }

    override fun onPrepare() {
        super.onPrepare()
        playUmbrellaAnimation()
    }

    override fun onReset() {
        val moveAction = MoveAction(45, MoveAction.MoveMode.MOVE)
        enqueueCommand(moveAction)
        val waitTracks = WaitTracks()
        waitTracks.setWaitLoop(true)
        enqueueCommand(waitTracks)
        // The first leg uses the from_ transition clips; the second leg, after node 11, uses the
        // plain clips.
        enqueueCommand(ActorHelper.PlayTransition("walk/0_to_from_45", "all"))
        enqueueCommand(ActorHelper.PlayTransition("walk/from_45_to_from_90", "all", true))
        // Two move cycles run while facing 90, between the turn-in and turn-out transitions.
        enqueueCommand(MoveCycleCommand(2))
        enqueueCommand(ActorHelper.PlayTransition("walk/from_90_to_from_45", "all"))
        enqueueCommand(ActorHelper.PlayTransition("walk/from_45_to_0", "all"))
        enqueueCommand(MoveAction(11, MoveAction.MoveMode.MOVE))
        val waitTracksBack = WaitTracks()
        waitTracksBack.setWaitLoop(true)
        enqueueCommand(waitTracksBack)
        enqueueCommand(ActorHelper.PlayTransition("walk/0_to_45", "all"))
        enqueueCommand(ActorHelper.PlayTransition("walk/45_to_90", "all", true))
        enqueueCommand(MoveCycleCommand(2))
        enqueueCommand(ActorHelper.PlayTransition("walk/90_to_45", "all"))
        enqueueCommand(ActorHelper.PlayTransition("walk/45_to_0", "all"))
    }

    override fun onStart() {
        spineActor.setSpeedFactor(10f)
        setPositionToNodeWithOffset(34, Vector2())
        enqueueCommand(AnimateCommand(1))
    }

    companion object
}
