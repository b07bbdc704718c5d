/*
 * Drives the cat drinking from the milk bowl. onEnter and onStart both set the cat's depth to node
 * 2's second coordinate plus the bowl's Y offset. onStart requires the bowl to be inactive, marks
 * it active until onStop clears it, and ends right away with start, end and a random look when
 * there is no fill. Otherwise onNextStep queues a random loop animation each step until fill
 * reaches zero, then plays the end and finishes.
 */
package app.cat

import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import naming.SequenceNames
import random.Ordering
import time.Clock
import util.Environment
import village.MilkBowl

class DrinkMilkScript : CatScript() {
    companion object {
        /**
         * Loop animation names; onNextStep picks one by a uniform random index.
         */
        private val ourLoopAnimations = SequenceNames.generate("scene/drink_milk/loop", 3, 1)
    }

    private val milkBowl: MilkBowl
        get() = landscapeContext.milkBowl
    /**
     * Divisor on the fill decrease. At 10, one full pass of a reducing loop animation at time
     * scale 1 lowers fill by about 0.1.
     */
    private val drinkCount = 10

    override fun onEnter() {
        // position cat next to bowl
        val bowlPos = navigation.getNode(2).position
        val bowlZ = bowlPos.values[1]
        val offset = MilkBowl.bowlY
        spineActor.setWorldZ(bowlZ + offset)
        landscapeContext.milkBowl.active = false
        val cat = landscapeContext.cat
        cat.markMilkDrunk(Clock.now())
    }

    override fun onStart() {
        // Throws IllegalStateException if the bowl is still marked active.
        check(!milkBowl.active)
        milkBowl.active = true
        val bowlPos = navigation.getNode(2).position
        val bowlZ = bowlPos.values[1]
        val offset = MilkBowl.bowlY
        spineActor.setWorldZ(bowlZ + offset)
        spineObject.state.setEmptyAnimations(0f)
        // With no fill the cat plays start and end back to back and then a random look, and
        // finishes.
        if (!milkBowl.hasFill()) {
            playTransition("scene/drink_milk/start")
            playTransition("scene/drink_milk/end")
            val look = if (Ordering.nextFloat() < 0.5f) "walk/tracks/look_face" else "walk/tracks/look_around"
            playTransition(look)
            enqueueCommand(FinishCommand())
            return
        }
        playTransition("scene/drink_milk/start")
    }

    override fun onNextStep() {
        if (milkBowl.fill <= 0f) {
            playTransition("scene/drink_milk/end")
            enqueueCommand(FinishCommand())
            return
        }
        // Example: idx 1 plays the second loop name without lowering fill, while idx 0 or 2 drain
        // the bowl.
        val idx = Ordering.nextInt(ourLoopAnimations.size)
        val name = ourLoopAnimations[idx]
        enqueueCommand(DrinkProgressAction(name, idx != 1))
    }

    override fun onStop() {
        milkBowl.active = false
    }

    inner class DrinkProgressAction(name: String, private val reducesDrink: Boolean) : AnimationAction(name) {
        override fun update(dt: Float) {
            super.update(dt)
            if (reducesDrink) {
                val track = actor.spineActor.trackEntries[0]
                checkNotNull(track)
                val duration = track.trackDuration
                // Fraction of the current track played this frame. For example, dt 0.1 with
                // trackDuration 2 and time scale 1 gives 0.05, so fill drops by 0.005.
                val inc = dt * Environment.timeScale() / duration
                val bowl = landscapeContext.milkBowl
                bowl.fill = bowl.fill - inc / drinkCount
            }
        }
    }
}
