/*
 * Street symbol for a bus whose cabin shows a random set of seven kid figures. The kids are tinted
 * with the accent transform and the body with the body transform. The reaction sound depends on
 * getResult().
 */
package app.palette

import clips.ClipNames
import random.Ordering
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import street.StreetLife

class SchoolBusSymbol(streetLife: StreetLife) : StreetSymbolBase(streetLife, "SchoolBusSymbol") {
    init {
        this.setWidth(386.0f)
        this.setHeight(23.2f)
        this.setScale(0.1f, 0.1f)
        this.setOffset(178.0f, -39.0f)
        this.setSize(35f, 25.0f)
        this.figureNames = arrayOf(ClipNames.pick(4))
        val cabin = container.getChildByName("cabin") as DisplayObjectContainer
        val kids = cabin.getChildByName("kids") as DisplayObjectContainer
        for (i in 0 until 7) {
            // Each of kids k1 to k7 stays visible on its own when nextDouble() is below 0.8.
            kids.getChildByName("k" + (i + 1)).setVisible(Ordering.nextDouble() < 0.8)
        }
    }

    override fun applyBodyColor(dob: DisplayObject) {
        val container = dob as DisplayObjectContainer
        val bus = container.getChildByName("body")

        bus.setColorTransform(bodyTransform)

        val kids = container.getChildByName("kids") as DisplayObjectContainer
        for (i in 0 until 7) {
            val kid = kids.getChildByName("k" + (i + 1))
            // Hidden kids keep their transform unchanged.
            if (kid.isVisible) {
                kid.setColorTransform(accentTransform)
            }
        }
        bus.setColorTransform(bodyTransform)
    }

    override fun playReactionSound() {
        // A result of 1 plays the applause sound, and every other result plays the ouch sound.
        if (this.getResult() == 1) {
            playSound("bus_applause", 1.0f)
        } else {
            playSound("bus_ouch", 1.0f)
        }
    }
}
