/*
 * Plays a petting scene between a profile cat (side A) and a grandma on a bench (side B), with a
 * countdown of pets and a count of intros shared by both think hooks. Each turn queues
 * barrier-separated scenes: an intro while fewer than two have played, a pet, and on the last pet
 * an ending. Side A counts pets down; once none are left, its next turn extracts its AI and flags
 * side B to do the same on B's next turn. onBeforeFinish checks both script types and resets the
 * cat and grandma state.
 */
package app.scripts

import action.Action
import app.actor.command.Barrier
import app.actor.command.ExtractAiCommand
import app.actor.command.IdleCommand
import app.actor.command.PlaySoundCommand
import app.cat.ProfileCatScript
import app.grandma.GrandmaBenchScript
import village.ScriptSpineActor

class CatPetScene(a: ScriptSpineActor, b: ScriptSpineActor) :
    PairedScriptInteraction(a, b, PairedScriptInteraction.StartMode.BOTH) {

    private var step = 2 // pets left
    private var sideBLeaves = false
    private var petCount = 0 // intros played; the intro runs once for each side

    override fun onBeforeFinish() {
        val script1 = a
        // Any other script type throws IllegalStateException through error.
        if (script1 !is ProfileCatScript) error("Check failed.")
        if (script1.isCatHidden) {
            script1.hideCatInProfile()
        }
        val script = b
        if (script !is GrandmaBenchScript) error("Check failed.")
        val grandma = script.actor
        // Replaces the pseudoZ value that thinkingB sets during the intro.
        grandma.pseudoZ = Float.NaN
    }

    override fun thinkingA(s: ScriptSpineActor) {
        require(s is ProfileCatScript)
        // After the last pet, A leaves and tells B to leave on its next turn.
        if (step == 0) {
            s.commandQueue.addCommand(ExtractAiCommand())
            sideBLeaves = true
            return
        }
        // With step starting at 2, A's first turn leaves 1 and its second leaves 0, which also
        // queues the ending; a third turn only extracts the AI.
        step--

        if (petCount != 2) {
            s.showCatInProfile()
            s.enqueueCommand(Barrier())
            s.playAnimation("grandma/pet/call_cat")
            s.enqueueCommand(Barrier())
            // The meow plays 500 ms late at volume 0.1, before the start scene.
            PlaySoundCommand("core/cat-01").apply {
                this.delayMillis = 500L
            }.apply {
                this.volume = 0.1f
                s.enqueueCommand(this)
            }
            s.playScene("grandma/pet/start")
            petCount++
        }
        s.enqueueCommand(Barrier())
        PlaySoundCommand("village/cat_purr_long.ogg").apply {
            this.delayMillis = 500L
        }.apply { s.enqueueCommand(this) }
        s.playScene("grandma/pet/pet_cat")
        if (step == 0) {
            s.enqueueCommand(Barrier())
            s.playScene("grandma/pet/end")
            // When the ending finishes, the cat is hidden, its screenX is reduced by the default x
            // times scale, it is set idle and the scene is finished.
            s.runScript(object : Action() {
                override fun onFinish() {
                    val script = s as ProfileCatScript
                    script.hideCatInProfile()
                    script.spineActor.screenX -=
                        ProfileCatScript.defaultPosition.values[0] * script.spineActor.scale
                    s.enqueueCommand(IdleCommand(0))
                    this@CatPetScene.finish()
                }
            })
        }
    }

    override fun thinkingB(s: ScriptSpineActor) {
        if (s !is GrandmaBenchScript) {
            error("Check failed.")
        }
        if (sideBLeaves) {
            s.commandQueue.addCommand(ExtractAiCommand())
            return
        }
        // petCount is shared, so this checks intros played by either side, not just this one.
        if (petCount != 2) {
            val grandma = s.actor
            grandma.pseudoZ = s.navigation.getNode(34).position.values[1] + 65f - 1
            s.enqueueCommand(Barrier())
            s.playScene("cat/bench/call")
            s.enqueueCommand(Barrier())
            s.playScene("cat/bench/start")
            petCount++
        }
        s.enqueueCommand(Barrier())
        s.playScene("cat/bench/pet")
        if (step == 0) {
            s.enqueueCommand(Barrier())
            s.playScene("cat/bench/end")
        }
    }
}
