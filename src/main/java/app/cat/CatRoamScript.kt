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
        if (steps++ == STEPS) {
            enqueueCommand(FinishCommand())
            return
        }
        val roll = Random.nextFloat()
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

    /** Walks to a spot of the level, within the level's walk range. */
    private fun walkSomewhere() {
        val range = getCat().currentLevel.walkRange
        enqueueCommand(SetMode("walk"))
        enqueueCommand(GoCommand(Vector2(range.min + Random.nextFloat() * (range.max - range.min), getCat().worldZ)))
    }

    private companion object {
        const val STEPS = 4
    }
}
