/*
 * Starts a movement. It makes the actor visible, switches to running if asked, and plays the base
 * mode's start animation once on track 0. It then keeps moving the actor each frame until that
 * track completes or the command is forced.
 */
package app.actor.command

import landscape.spine.ActorTrackData

class StartMove(private val run: Boolean = false) : ActorCommand() {
    override val description = "startMove(run=$run)"

    override fun describe(): String {
        return description
    }

    override fun update(delta: Float) {
        simpleStateUpdateWaitTrack(0, delta)
    }

    override fun execute() {
        actor.landscapeActor.setVisible(true)

        if (run) {
            actor.startRunning()
        }

        val trackData = ActorTrackData("${actor.spineActor.baseName}/start", false)
        actor.trackQueue.setAnimation(0, trackData)
    }
}
