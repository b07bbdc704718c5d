/*
 * Runs a paired knitting scene for a grandma and a cat on top of CatFightBase, which supplies
 * step, halfStep and map. On a first pass each side's thinking method plays its ball_playing
 * scene. On a later pass it queues a Barrier and ends its script, and the cat side first moves
 * onto the bench level. BenchActor is a looping, exclusive bench seat whose script keeps running
 * only while both actors still hold activityName.
 */
package app.scripts

import app.actor.command.IdleCommand
import animal.AnimalPose
import animal.TargetScriptAnimal
import app.actor.command.Barrier
import app.actor.command.GoCommand
import app.cat.Cat
import app.cat.CatScript
import app.grandma.Grandma
import app.grandma.GrandmaMood
import geom.Vector2
import landscape.spine.SpineActor
import math.MathUtils
import seating.SeatPositions
import village.level.VillageLevel
import village.PlayerRole
import village.ScriptSpineActor

class KnittingActivity(private val grandma: Grandma, private val cat: Cat) : CatFightBase(grandma, cat) {
    /**
     * BenchSitScript checks this key on both actors to decide whether the seat stays occupied.
     */
    val activityName = "activity_knit"

    /**
     * Picks the scene folder from the actor's name; any name other than the two keys makes
     * getValue throw.
     */
    private fun resolveAnimationPath(actor: SpineActor): String =
        mapOf(
            "grandma" to "cat/knitting",
            "cat" to "grandma/knitting"
        ).getValue(actor.requireName())

    /**
     * Ends the actor's activity if one is set, then pulls the injected AI out of the script.
     */
    private fun finishScript(s: ScriptSpineActor) {
        s.spineActor.finishActivityIfSet()
        s.extractAI()
    }

    override fun thinkingA(s: ScriptSpineActor) {
        // Any other script type throws IllegalArgumentException.
        require(s is GrandmaMood)
        val prefix = resolveAnimationPath(s.spineActor)
        step++
        if (halfStep == 0) {
            s.playScene("$prefix/ball_playing")
        } else {
            s.enqueueCommand(Barrier())
            finishScript(s)
        }
    }

    override fun thinkingB(s: ScriptSpineActor) {
        require(s is CatScript)
        val prefix = resolveAnimationPath(s.spineActor)
        step++
        if (halfStep == 0) {
            s.playScene("$prefix/ball_playing")
        } else {
            s.enqueueCommand(Barrier())
            // The cat walks to a point 100 units from its current x, on the side it faces, at the
            // y of the bench location: it is on the bench's level from there on.
            s.enqueueCallback { cat.level = VillageLevel.LevelType.BENCH }
            // For example, a worldX of 400 with a direction sign of -1 gives a target x of 300.
            s.enqueueCommand(GoCommand(Vector2(cat.worldX + MathUtils.directionSign(cat.direction) * 100f, map.getLevel(VillageLevel.LevelType.BENCH).scale)))
            finishScript(s)
        }
    }

    override fun onStepAdvance() {
    }

    inner class BenchActor : TargetScriptAnimal(VillageLevel.LevelType.BENCH) {
        init {
            nodeId = 34
            // The seat sits 193 units past the grandma's role seat position in x.
            xOffset = SeatPositions.byRole().getValue(PlayerRole.GRANDMA).toFloat() + sitOffset.values[0]
            // -38 + 65 gives a z offset of 27.
            zOffset = sitOffset.values[1] + 65f
            direction = 1
            setLooping(true)
            setExclusive(true)
        }

        override fun createSpineBehavior(spineActor: SpineActor): CatScript = BenchSitScript()

        private inner class BenchSitScript : CatScript() {
            override fun updateState() {
                // While both actors hold the activity, the script idles whenever the grandma is
                // busy with another activity; once either loses it, the seat script is cancelled.
                if (grandma.hasActivity(activityName) && getCat().hasActivity(activityName)) {
                    if (grandma.activity != activityName) enqueueCommand(IdleCommand(0))
                } else {
                    cancel()
                }
            }

            override fun onSitStart() {
                playPose(AnimalPose.SIT)
                // Resets the cat's pose when the sit ends.
                onFinishCallback = { getCat().resetPose() }
            }
        }
    }

    companion object {
        private val sitOffset = Vector2(193f, -38f)
    }
}
