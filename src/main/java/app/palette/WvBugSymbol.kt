/*
 * Street symbol with a fixed size and offset, a random color from its own palette, and the figure
 * names returned by ClipNames.all().
 */
package app.palette

import clips.ClipNames
import street.StreetLife
import v4.AnimationScheduler

class WvBugSymbol(streetLife: StreetLife) : StreetSymbolBase(streetLife, "WvBugSymbol") {
    init {
        this.setWidth(147f)
        this.setHeight(11.75f)
        this.setOffset(67f, -26f)
        this.color = AnimationScheduler.pick(RewardedVideoHelper.bugColors())
        this.figureNames = ClipNames.all()
    }
}
