/*
 * Queues one named clip for grandpa and then a stay command, hiding the actor before the base
 * onStart runs. For "sleigh/idle" the head also turns randomly forward.
 */
package app.scene

import app.actor.command.AnimationAction
import app.actor.command.StayCommand
import village.walk.WalkingActor
import v4.AnimationScheduler
import animation.HeadAnimations

class GrandpaSingleAnimationScene(private val animation: String) : GrandpaBaseScene("grandpa_single_animation") {

    private val idleAnims = arrayOf("sleigh/idle")

    /**
     * Only for "sleigh/idle": the head clips HeadAnimations.names[1] and "head" get a random speed
     * from 7 to 14, and other clips get 1.
     */
    override fun getAnimationSpeed(track: Int, headAnim: String) = if (animation == idleAnims[0]) {
        if (headAnim == HeadAnimations.names[1] || headAnim == "head") AnimationScheduler.randomRange(7f, 14f) else 1f
    } else super.getAnimationSpeed(track, headAnim)

    override fun onStart() {
        enqueueCommand(AnimationAction(animation, false, true))
        if (animation == idleAnims[0]) {
            getGrandpaActor().setHeadVariation(WalkingActor.HeadVariation.RANDOM_FORWARD)
        }
        addStandCommands()
        actor.setVisible(false)
        super.onStart()
    }

    /** After the clip he stands where he is, until another scene takes him over. */
    private fun addStandCommands() {
        enqueueCommand(StayCommand(true))
    }

    companion object {
    }
}
