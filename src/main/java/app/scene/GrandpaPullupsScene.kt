/*
 * Runs a pull-up scene at node 8. Each pull-up step plays the same animation on the grandpa and on
 * the landscape's pull-up bar. onReset queues a random number of failed starts, a fixed routine, a
 * reversed walk to the house and a gone command. The nested factory creates the scene with node 8
 * and the reversed flag.
 */
package app.scene

import landscape.spine.SpineActor
import v4.WeightedRandom
import village.BikeBehaviorBase
import village.GoHouseTask
import village.walk.TargetedAction
import app.actor.command.AnimationAction
import app.actor.command.GoneCommand
import geom.Vector2
import village.ScriptSpineActor

class GrandpaPullupsScene : GrandpaBaseScene("grandpa_pullups") {
    override fun onReset() {
        val failPicker = WeightedRandom(arrayOf(
            0.5f to 0,
            0.2f to 1,
            0.1f to 2,
            0.05f to 3,
        ))
        // Picks 0 to 3 failed starts, with weights 0.5, 0.2, 0.1 and 0.05. For example, a pick of
        // 2 queues three start_fail actions before the real start.
        val failCount = failPicker.pick()
        // Inclusive range: runs failCount + 1 times.
        for (i in 0..failCount) {
            enqueueCommand(PullUpAction("pull_up/start_fail"))
        }
        enqueueCommand(PullUpAction("pull_up/start"))
        repeat(2) {
            enqueueCommand(PullUpAction("pull_up/default"))
        }
        enqueueCommand(PullUpAction("pull_up/fail"))
        enqueueCommand(PullUpAction("pull_up/end"))
        enqueueScript(TargetedAction(GoHouseTask().apply { reversed = true }))
        enqueueCommand(GoneCommand())
    }

    override fun onStart() {
        setDirection2(1)
        stopActorMotion(); setPositionToNodeWithOffset(8, Vector2(0f, -1f))
    }

    override fun onFinish() {
        // The base cleanup is not run.
    }

    inner class PullUpAction(private val animationName: String) : AnimationAction(animationName) {
        override fun execute() {
            super.execute()
            // The bar plays the clip of the same name on its track 0, once, in step with the
            // grandpa's action.
            pullUpBar().spineObject.setAnimation(0, animationName, false)
        }
    }

    fun pullUpBar(): SpineActor {
        return landscapeContext.pullUpBar()
    }

    companion object

    class PullUpsSceneFactory : BikeBehaviorBase() {
        init {
            // Matches the node 8 that onStart places the grandpa at.
            nodeId = 8
            direction = -1
            reversed = true
        }

        override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
            return GrandpaPullupsScene()
        }
    }
}
