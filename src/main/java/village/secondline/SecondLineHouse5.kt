/*
 * House scene that is placed at construction; its script steps w1 and w2.
 */
package village.secondline

import house.HouseScene
import placement.Placement

class SecondLineHouse5(path: String, scale: Float) : HouseScene(path, scale) {

    init {
        // The x value of 37 includes the shared +9 offset.
        Placement.place(this, 28f + 9f, 4f, 310f)
    }

    override fun setupScript() {
        world.script.run {
            step("w1")
            step("w2")
        }
    }
}
