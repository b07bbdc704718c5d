package app.scripts

import app.actor.command.AnimationAction
import app.grandma.GrandmaBenchScript
import app.scene.GrandpaBenchScene
import village.ScriptSpineActor

/**
 * Grandma, beside grandpa asleep on the bench, dozes off too for a while. It runs on grandma, as
 * her bench script's task.
 */
class BenchNapScene(
    grandpa: GrandpaBenchScene,
    grandma: GrandmaBenchScript,
    startMode: PairedScriptInteraction.StartMode
) : ScriptSpineActor("bench_nap") {
    override fun onStart() {
        enqueueCommand(AnimationAction("bench/sleep_start"))
        // Three plays of the idle clip, between falling asleep and waking.
        repeat(3) { enqueueCommand(AnimationAction("bench/sleep_idle")) }
        enqueueCommand(AnimationAction("bench/sleep_finish"))
        checkFinish()
    }
}
