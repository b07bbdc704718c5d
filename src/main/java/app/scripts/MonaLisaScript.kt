/*
 * Scripts a paired scene by filling two actors' command queues: thinkingA needs a GrandpaArtist
 * and thinkingB needs a GrandmaBenchScript, and each checks this with require. Side A queues a
 * painting run with random extra paint steps, then a Barrier, a finish step, a move and an
 * ExtractAiCommand. Side B queues start and idle, a Barrier, a delay and two reactions.
 */
package app.scripts

import app.actor.command.Barrier
import app.actor.command.DelayCommand
import app.actor.command.ExtractAiCommand
import app.actor.command.MoveAction
import app.grandma.GrandmaBenchScript
import app.scene.GrandpaArtist
import random.Ordering
import village.ScriptSpineActor

class MonaLisaScript(
    a: ScriptSpineActor,
    b: ScriptSpineActor,
    startNow: PairedScriptInteraction.StartMode
) : PairedScriptInteraction(a, b, startNow) {
    init {
        // Grandpa's scene goes on home after his part; his end must not cut grandma's reaction short.
        alwaysFinish = false
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is GrandpaArtist)

        s.enqueueCommand(s.ActionStep("artist/monalisa/start"))

        // Each of the six passes adds a paint animation with a one-in-three chance before its idle
        // animation, so the loop queues 6 to 12 steps. Paint index 6 is then queued every time, so
        // monalisaPaintAnims needs at least seven entries and monalisaIdleAnims at least six.
        for (i in 0 until 6) {
            if (Ordering.roll.nextInt(3) == 0) {
                s.enqueueCommand(s.ActionStep(GrandpaArtist.monalisaPaintAnims[i]))
            }
            s.enqueueCommand(s.ActionStep(GrandpaArtist.monalisaIdleAnims[i]))
        }

        s.enqueueCommand(s.ActionStep(GrandpaArtist.monalisaPaintAnims[6]))
        s.enqueueCommand(Barrier())
        s.enqueueCommand(s.ActionStep("artist/monalisa/finish"))
        s.enqueueCommand(MoveAction(9, MoveAction.MoveMode.MOVE))
        s.enqueueCommand(ExtractAiCommand())
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is GrandmaBenchScript) { "grandma on bench expected" }

        s.enqueueCommand(s.BenchAction("monalisa/start"))
        s.enqueueCommand(s.BenchAction("monalisa/idle"))
        s.enqueueCommand(Barrier())
        s.enqueueCommand(DelayCommand(3_000L))
        s.enqueueCommand(s.BenchAction("monalisa/reaction"))
        s.enqueueCommand(s.BenchAction("monalisa/reaction"))
        s.enqueueCommand(ExtractAiCommand())
    }
}
