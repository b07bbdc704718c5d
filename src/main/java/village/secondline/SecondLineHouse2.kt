/*
 * House scene that is placed at construction, starts w1 and w2, then steps w3.
 */
package village.secondline

import house.HouseScene
import placement.Placement

class SecondLineHouse2(path: String, scale: Float) : HouseScene(path, scale) {

    init {
        // The x value of 85 includes the shared +9 offset.
        Placement.place(this, 76f + 9f, 10f, 310f)
    }

    override fun setupScript() {
        world.script.run {
            start("w1")
            start("w2")
            step("w3")
        }
    }
}
