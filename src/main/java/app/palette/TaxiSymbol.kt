/*
 * Street symbol that switches between a taxi and a plain car through taxiActive. applyVariant
 * settles the color and clips, and then applyColors shows or hides the taxi light and checkers to
 * match.
 */
package app.palette

import clips.ClipNames
import street.StreetLife
import v4.AnimationScheduler

class TaxiSymbol(streetLife: StreetLife) : StreetSymbolBase(streetLife, "TaxiSymbol") {
    var taxiActive: Boolean = false

    init {
        this.setWidth(174f)
        this.setHeight(12.85f)
        this.setOffset(85f, -34.0f)
        this.figureNames = arrayOf(ClipNames.pick(5))
    }

    override fun applyVariant() {
        if (taxiActive) {
            this.color = 0xffc000
            this.clipNames = arrayOf(ClipNames.pick(5), "taxi_driver-01", "taxi_driver-02", "taxi_driver-03")
        } else if (this.color == -1 || this.color == 0xffc000) {
            this.clipNames = emptyArray()
            this.color = AnimationScheduler.pick(RewardedVideoHelper.taxiColors())
        }
    }

    override fun applyColors() {
        super.applyColors()
        val taxiLight = container.getChildByName("taxi_light")
        taxiLight.setVisible(taxiActive)
        if (taxiLight.isVisible) {
            taxiLight.setColorTransform(bodyTransform)
        }
        val checkers = container.getChildByName("checkers")
        checkers.setVisible(taxiActive)
        if (checkers.isVisible) {
            checkers.setColorTransform(accentTransform)
        }
    }
}
