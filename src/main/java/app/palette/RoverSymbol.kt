/*
 * Street symbol with a fixed size and offset and one of two body colors chosen at random.
 */
package app.palette

import clips.ClipNames
import random.Ordering
import street.StreetLife

class RoverSymbol(streetLife: StreetLife) : StreetSymbolBase(streetLife, "RoverSymbol") {
    init {
        this.setWidth(166f)
        this.setHeight(14.8f)
        this.setOffset(77f, -33.0f)
        // For example, nextDouble() of 0.7 gives (2 * 0.7).toInt() = 1, which is the second color.
        this.color = bodyColors[(bodyColors.size * Ordering.nextDouble()).toInt()]
        this.figureNames = arrayOf(ClipNames.pick(3))
    }

    companion object {
        private val bodyColors = intArrayOf(0x222222, 0x215421)
    }
}
