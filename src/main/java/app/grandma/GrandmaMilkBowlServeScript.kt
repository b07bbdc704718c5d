/*
 * Grandma takes the milk bowl out or in, choosing the animation by mode, which the code compares
 * with "take_out" and "take_in". initScene requires the bowl to be inactive, marks it active,
 * shows it, and queues a door wait, a wait, the bowl action and finish; doFinish clears the active
 * flag. queueActions adds nothing, so the scene is only that fixed sequence.
 */
package app.grandma

import village.walk.ActorHelper
import village.MilkBowl
import village.NewYearLandscape
import app.actor.command.ActorCommand
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import rs.core.p

class GrandmaMilkBowlServeScript(val mode: String) : GrandmaMood("grandma_milk_bowl_serve") {
    private val milkBowl: MilkBowl
        get() = landscapeContext.milkBowl

    override fun queueActions() {}

    override fun doFinish() {
        p("ScriptGrandmaMilkBowlServe.doFinish()")
        milkBowl.isActive = false
    }

    override fun initScene() {
        check(!milkBowl.isActive)
        milkBowl.isActive = true
        p("ScriptGrandmaMilkBowlServe.doStart()")
        milkBowl.show()
        enqueueCommand(WaitDoorCommand())
        enqueueCommand(ActorHelper.WaitCommand())
        enqueueCommand(MilkBowlAction())
        enqueueCommand(FinishCommand())
    }

    inner class MilkBowlAction : ActorCommand() {
        override val description: String = "home_milk_bowl_" + mode

        override fun update(dt: Float) {
            val entry = spineActor.getCurrentTrack()
            // t is the fraction of the current track's time, wrapped into 0 to 1 so it stays valid
            // if the track loops.
            val t = (entry.getTrackTime() / entry.getTrackDuration()) % 1f
            // The window runs from 0.6 to 0.8 for take_out and from 0.4 to 0.8 otherwise. For
            // example, t 0.5 sets pseudoZ only for take_in, and t 0.7 sets it for both.
            if (t > (if (mode == "take_out") 0.6f else 0.4f) && t < 0.8) {
                if (actor.pseudoZ.isNaN()) {
                    actor.pseudoZ = NewYearLandscape.pseudoZ
                }
            } else if (!actor.pseudoZ.isNaN()) {
                actor.pseudoZ = Float.NaN
            }
        }

        override fun execute() {
            direction2 = 2
            // She is moved to x 0 and one unit past the landscape's worldZ before being shown.
            actor.worldX = 0f
            actor.worldZ = NewYearLandscape.worldZ + 1
            actor.setVisible(true)
            val trackEntry = checkNotNull(trackQueue.playTrack(0, "bowl_milk/" + mode, false, false))
            // Listener code 5 with "on" loads the bowl for take_out, and with "off" restores the
            // milk attachment and removes the bowl for take_in; code 3 finishes this command.
            trackEntry.setListener({ _, i, _, eventName ->
                when (i) {
                    5 -> {
                        if (mode == "take_out" && eventName == "on") landscapeContext.milkBowl.load()
                        if (mode == "take_in" && eventName == "off") {
                            spineActor.spineObject.setAttachment("milk", "milk")
                            landscapeContext.milkBowl.remove()
                        }
                    }

                    3 -> {
                        finish()
                    }
                }
            })
            // The landscape's grandma object gets the mode's animation loaded and its looping idle
            // set, alongside the track played here.
            landscapeContext.grandma.loadAnimation("grandma/" + mode, scale)
            landscapeContext.grandma.setAnimation("idle", scale, true)
        }
    }

    companion object
}
