package activity

import animal.ScriptDog
import app.actor.command.GoCommand
import app.actor.command.SetMode
import geom.Vector2
import kotlin.random.Random

/** An animal wanders: it walks to a spot of the screen at its depth. */
class WanderActivity : ScriptDog("wander") {
    override fun onStart() {
        val range = spineActor.viewportWorldXRange
        // Keeps to the middle 80% of the visible range: with 0..1000, x falls in 100..900.
        val x = range.start + (range.endInclusive - range.start) * (0.1f + 0.8f * Random.nextFloat())
        enqueueCommand(SetMode("walk"))
        enqueueCommand(GoCommand(Vector2(x, spineActor.worldZ)).also { it.setStop(true) })
        checkFinish()
    }
}
