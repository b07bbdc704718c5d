package dog

import app.actor.command.GoCommand
import app.actor.command.SetMode
import geom.Vector2
import math.MathUtils
import village.level.VillageLevel.LevelType

/**
 * The winter track's dog: after the delay, in seconds, it runs through the snow along the road,
 * from the screen's edge behind it to the one before it.
 */
class DogWinterScript(private val delaySeconds: Int) : DogBase("winter") {
    override fun onStart() {
        dog.level = LevelType.ROAD
        // Starts off screen on the side the dog faces away from, so the run crosses the whole
        // view.
        dog.worldX = dog.getOffViewportWorldX(MathUtils.flipDirection(dog.direction))
        // Seconds to milliseconds; the Long factor makes the product a Long.
        enqueueWait(delaySeconds * 1000L)
        enqueueCommand(SetMode("run"))
        enqueueCommand(GoCommand(Vector2(dog.getOffViewportWorldX(dog.direction), dog.worldZ)))
        checkFinish()
    }
}
