/*
 * Drives a man riding a bike. On start it marks the man as on the bike, starts the ride animation,
 * looks up the crank child and may arm a bell timer. Each update moves the man by vx times dt,
 * turns the crank by the controller's pedalSpeed and flips the bell phase when the timer runs out.
 * When a stop position is set, it clamps the man there and calls onStopReached. onFinish clears
 * the on-bike state.
 */
package town.bike

import rf.ManBehavior
import rf.Man
import rf.ManBody
import rs.lib.mp.pixi.DisplayObject
import v4.AnimationScheduler

class BikeRideState(man: Man, private val bike: BikeController): ManBehavior(man) {
    /**
     * Assigned in onStart; onUpdate reads it, so onStart must run before the first update.
     */
    private lateinit var shatun: DisplayObject

    /**
     * NaN means no stop position, and onUpdate skips the clamp.
     */
    private var stopX = Float.NaN

    /**
     * -1 means no timer; otherwise it holds the milliseconds left in the current bell phase.
     */
    private var bellTimer = -1f
    private var bellPhase = true

    /**
     * Arms the timer for 2000 to 8000 ms.
     */
    private fun resetBellTimer() {
        if (bellPhase) {
            bellTimer = AnimationScheduler.randomRange(2f, 8f) * 1000
        } else {
            bellTimer = AnimationScheduler.randomRange(2f, 8f) * 1000
        }
    }

    private fun updateRingState() {
        // The ring is active only while this behavior is active and in the bell phase.
        actor.ring.setActive(this.isActive && bellPhase)
    }

    fun setStopPosition(value: Float) {
        stopX = value
    }

    override fun onFinish() {
        if (this.finished) return
        man.setOnBike(false)
        man.exited()
    }

    override fun onDirectionChange(direction: Boolean) {
        if (actor.isDisposed) return
        updateRingState()
    }

    override fun onStart() {
        man.setOnBike(true)

        shatun = bike.bikeSprite.getChildByName("shatun")
        val body = man.body as ManBody
        body.startRide()

        updateRingState()

        // With 80% odds the timer is armed, and only when the current speed is positive.
        if (kotlin.random.Random.nextDouble() < 0.8) {
            val speed = man.currentSpeed()
            if (speed > 0 * man.baseScale*man.scale) {
                resetBellTimer()
            }
        }
    }

    override fun onUpdate(dtMs: Long) {
        actor.worldX += actor.vx*dtMs

        if (bellPhase) {
            // The crank turns only during the bell phase.
            shatun.rotation += bike.pedalSpeed*dtMs
        }

        if (bellTimer!= -1f) {
            bellTimer -= dtMs
            // For example, 20 ms left minus a 33 ms frame goes below zero, which flips the phase
            // and re-arms the timer, so phases keep alternating.
            if (bellTimer < 0) {
                bellPhase = !bellPhase
                updateRingState()
                resetBellTimer()
            }
        }

        if (stopX.isNaN()) return

        // Direction 1 stops once worldX falls below stopX, and the other direction once it rises
        // above; the clamp keeps the man from passing the point.
        if (actor.direction == 1) {
            if (actor.worldX < stopX) {
                actor.worldX = stopX
                onStopReached()
            }
        } else {
            if (actor.worldX > stopX) {
                actor.worldX = stopX
                onStopReached()
            }
        }
    }
}
