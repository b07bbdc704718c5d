/*
 * A house scene for the church: it is placed once at construction and starts its three scripted
 * steps.
 */
package village.secondline

import house.HouseScene
import placement.Placement

class Church(path: String, scale: Float) : HouseScene(path, scale) {

    init {
        // The x value of 57 includes the same +9 used by the other placed houses; 310 matches the
        // SecondLine scale.
        Placement.place(this, 48f + 9f, 98f, 310f)
    }

    override fun setupScript() {
        world.script.run {
            start("w1")
            start("w2")
            start("w3")
        }
    }
}
