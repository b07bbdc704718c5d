/*
 * House scene that is placed at construction. Its script walks into w1 along a new walk, steps w2
 * to w4, then builds an action sequence holding step w5. That sequence's on and off timings come
 * from two fixed ranges.
 */
package village.secondline

import action.ActionSequence
import action.ActionStep
import house.HouseScene
import math.Range
import placement.Placement
import util.createTiming

class SecondLineHouse8(path: String, scale: Float) : HouseScene(path, scale) {

    override fun setupScript() {
        world.script.run {
            walkFrom(newWalk(), "w1")
            step("w2")
            step("w3")
            step("w4")
            // Sequence is tied to this house with argument 2; lightOn timing comes from the 8.5–11
            // range and lightOff timing from the 20–23 range.
            ActionSequence(this@SecondLineHouse8, 2).apply {
                lightOn = SMALL_SIZE.createTiming()
                lightOff = LARGE_SIZE.createTiming()
                add(ActionStep(this, "w5"))
            }
        }
    }

    init {
        Placement.place(this, 61f + 9f, 5f, 310f)
    }

    companion object {

        private val SMALL_SIZE = Range(8.5f, 11.0f)
        private val LARGE_SIZE = Range(20f, 23f)
    }
}
