package village.secondline

import house.HouseScene

/**
 * House scene whose script runs steps w1 to w4 in order.
 */
class SecondLineHouse9(path: String, scale: Float) : HouseScene(path, scale) {

    override fun setupScript() {
        world.script.run {
            step("w1")
            step("w2")
            step("w3")
            step("w4")
        }
    }
}
