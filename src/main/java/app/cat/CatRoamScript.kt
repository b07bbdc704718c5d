package app.cat

import app.actor.command.FinishCommand
import app.actor.command.GoCommand
import app.actor.command.SetMode
import geom.Vector2
import kotlin.random.Random

/**
 * The cat roaming its level for a few steps: it walks to a spot, looks around (its tail and nose
 * too) and stands still a while. Its starting step is a walk, unless [setCanStart] says it may not
 * start with one.
 */
class CatRoamScript : CatScript("cat_roam") {
    private var canStart = true
    private var steps = 0

    fun setCanStart(canStart: Boolean) {
        this.canStart = canStart
    }

    override fun startBehavior() {
        if (canStart) walkSomewhere()
    }

    override fun onNextStep() {
        // Post-increment: with STEPS at 4, four steps run and the fifth call finishes.
        if (steps++ == STEPS) {
            enqueueCommand(FinishCommand())
            return
        }
        val roll = Random.nextFloat()
        // 40% look around, 30% stand still and then wait, 30% walk.
        when {
            roll < 0.4f -> runScript(LookAroundWalker())
            roll < 0.7f -> {
                runScript(StillWalker())
                val idle = getCat().idleDelayRange
                enqueueWait(Random.nextLong(idle.first, idle.last + 1))
            }
            else -> walkSomewhere()
        }
    }

    /** Strolls to a spot near by, within the level's walk range. */
    private fun walkSomewhere() {
        val range = getCat().currentLevel.walkRange
        // Up to 200 either way, clamped to the walk range. At x 100 with min 0, a -200 roll stops
        // at 0.
        val x = (getCat().worldX + (Random.nextFloat() * 2f - 1f) * STROLL).coerceIn(range.min, range.max)
        enqueueCommand(SetMode("walk"))
        enqueueCommand(GoCommand(Vector2(x, getCat().worldZ)))
    }

    private companion object {
        const val STEPS = 4
        /** How far a stroll goes at most, either way. */
        const val STROLL = 200f
    }
}
