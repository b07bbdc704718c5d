/*
 * House scene whose script runs steps w1 to w3 in order.
 */
package village.secondline

import house.HouseScene

class SecondLineHouse0(path: String, scale: Float) : HouseScene(path, scale) {

    override fun setupScript() {
        world.script.run {
            step("w1")
            step("w2")
            step("w3")
        }
    }
}
