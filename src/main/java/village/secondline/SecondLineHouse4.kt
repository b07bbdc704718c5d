/*
 * House scene that starts w0, steps w1 and then stops w2.
 */
package village.secondline

import house.HouseScene

class SecondLineHouse4(path: String, scale: Float) : HouseScene(path, scale) {

    override fun setupScript() {
        world.script.run {
            start("w0")
            step("w1")
            stop("w2")
        }
    }
}
