/*
 * Street symbol with a fixed width and offset, a random color from its own palette and one figure
 * name.
 */
package app.palette

import clips.ClipNames
import street.StreetLife
import v4.AnimationScheduler

class PobedaSymbol(streetLife: StreetLife) : StreetSymbolBase(streetLife, "PobedaSymbol") {
    init {
        this.setWidth(180f)
        this.setOffset(82f, -28.0f)
        this.color = AnimationScheduler.pick(RewardedVideoHelper.pobedaColors())
        this.figureNames = arrayOf(ClipNames.pick(5))
    }
}
