package village.secondline

import house.HouseScene

class SecondLineHouse6(path: String, scale: Float) : HouseScene(path, scale) {

    override fun setupScript() {
        world.script.run {
            // w0 is started, and w1 through w4 are then stepped in order.
            start("w0")
            step("w1")
            step("w2")
            step("w3")
            step("w4")
        }
    }
}
