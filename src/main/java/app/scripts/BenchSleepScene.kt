package app.scripts

import app.actor.command.AnimationAction
import app.grandma.GrandmaBenchScript
import app.scene.GrandpaBenchScene
import village.ScriptSpineActor

/**
 * Grandma, beside grandpa asleep on the bench, tries to wake him: she plays one of her wake-up
 * clips, and he answers it with the matching reaction in his sleep, right after his current clip.
 * It runs on grandma, as her bench script's task.
 */
class BenchSleepScene(
    private val grandpa: GrandpaBenchScene,
    grandma: GrandmaBenchScript,
    startMode: PairedScriptInteraction.StartMode
) : ScriptSpineActor("bench_sleep") {
    override fun onStart() {
        // One index picks both clips, so the two lists must line up, and grandpa's must be at
        // least as long as hers.
        val i = tickSource.nextInt(GrandmaBenchScript.benchAnimations.size)
        enqueueCommand(AnimationAction(GrandmaBenchScript.benchAnimations[i]))
        // Queued on grandpa's scene, after what he plays now.
        grandpa.queueCommand(AnimationAction(GrandpaBenchScene.sleepReactionAnims[i]))
        checkFinish()
    }
}
