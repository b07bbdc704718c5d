/*
 * Street symbol for a car with sport and coupe bodies, one of which is shown by variant, and a
 * random body color. applyVariant looks up both child objects, so it must run before applyColors,
 * which reads them.
 */
package app.palette

import clips.ClipNames
import color.ColorTransformUtil
import rs.lib.mp.pixi.DisplayObject
import street.StreetLife
import v4.AnimationScheduler

class MustangSymbol(streetLife: StreetLife) : StreetSymbolBase(streetLife, "MustangSymbol") {
    private lateinit var sportDob: DisplayObject
    private lateinit var coupeDob: DisplayObject

    /**
     * Either 0 (sport) or 1 (coupe).
     */
    var variant: Int = 1

    init {
        this.setWidth(167f)
        this.setOffset(81f, -25.0f)
        this.setHeight(13f)
        this.color = AnimationScheduler.pick(RewardedVideoHelper.mustangColors())
        this.clipNames = arrayOf("sport_revv-01", "sport_revv-02")
        this.figureNames = arrayOf(ClipNames.pick(5))
    }

    override fun applyVariant() {
        sportDob = container.getChildByName("sport")
        coupeDob = container.getChildByName("coupe")
        // Any variant other than 0 or 1 hides both bodies.
        sportDob.setVisible(variant == 0)
        coupeDob.setVisible(variant == 1)
    }

    override fun applyColors() {
        super.applyColors()
        // The body color is tinted in first, and then the accent transform is combined into the
        // same transform, which both bodies share.
        ColorTransformUtil.tint(colorTransform, color)
        ColorTransformUtil.concat(colorTransform, accentTransform)

        sportDob.setColorTransform(colorTransform)
        sportDob.applyColorTransform()
        coupeDob.setColorTransform(colorTransform)
        coupeDob.applyColorTransform()
    }
}
