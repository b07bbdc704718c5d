/*
 * Draws the pond's water as wave sheets whose motion and opacity follow the landscape's wind.
 * createSheets sets up a main sheet and, if reflections are enabled, a softer clone behind it.
 * updateMainSheet and updateSheet then give each sheet the wind-derived offset and alpha. onInit
 * hooks a "topReflection" sibling, when present, to the sheet container.
 */
package village

import hash.StringHashes
import part.LandscapePart
import part.MSheet
import part.PartType
import app.App
import util.MathUtils
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Rectangle
import curve.Curve
import curve.CurvePoint

class PondWaterPart : LandscapePart("pond_water/water_part", null) {
    private val waveCurve: Curve = Curve(arrayOf(CurvePoint(0f, 0.002f), CurvePoint(10f, 0.004f), CurvePoint(15f, 0.001f)))

    /**
     * Maps the absolute wind speed from 0..20 onto alpha 0.4..0.7; at a wind of 10 the alpha is
     * 0.55.
     */
    private val reflectionAlpha: Float
        get() = MathUtils.mapRange(Math.abs(landscape.windSpeed), 0f, 20f, 0.4f, 0.7f)

    /**
     * Zero while frozen. Otherwise it is the curve value at the absolute wind speed times 0.03: at
     * a wind of 10 the curve gives 0.004 and the offset is 0.00012.
     */
    private val reflectionOffset: Float
        get() {
            val value = landscape.windSpeed
            if (isFrozen()) return 0f
            return waveCurve.getValue(Math.abs(value)) * 0.03f
        }

    override fun createSheets() {
        // The container's bounds are the 330 x 40 rectangle scaled by the part's scale.
        sheetsContainer.bounds = Rectangle(bounds.x * scale, bounds.y * scale, bounds.width * scale, bounds.height * scale)
        setLayout(1040f, 1140f)
        val texture = App.instance.stage.assets.texture
        val sheet = MSheet(texture)
        sheetsContainer.addSheet(sheet)
        sheet.offsetY = 5f * scale
        sheet.period = 1800
        sheet.amplitude = 120f
        sheet.waveHeight = 120f
        sheet.waveLength = 210f * scale
        sheet.x = 165f * scale
        sheet.shiftY = 330f * scale
        sheet.depth = 300f
        sheet.span = 920f
        if (reflectionEnabled) {
            // The clone shifts less and moves with a much smaller amplitude than the main sheet,
            // and is placed behind it.
            val sheetClone = cloneSheet(sheet)
            sheetClone.shiftY = 40f * scale
            sheetClone.span = 920f
            sheetClone.amplitude = 20f
            sheetsContainer.addSheetAtBack(sheetClone)
        }
    }

    override fun updateSheet(msheet: MSheet) {
        // Sheets other than the main one move 2.5 times as far as the main sheet's offset.
        msheet.offset = reflectionOffset * 2.5f
        msheet.alpha = reflectionAlpha
    }

    override fun updateMainSheet() {
        val sheet = sheetsContainer.mainSheet ?: error("Required value was null.")
        sheet.offset = reflectionOffset
        sheet.alpha = reflectionAlpha
    }

    override fun onInit() {
        super.onInit()
        val container = displayObject?.requireParent() ?: error("Required value was null.")
        // Without a child hashed as "topReflection", the method returns before setTopY runs.
        val childByHash: DisplayObject = container.children.firstOrNull { it.getNameHash_pVg5ArA() == StringHashes.hash("topReflection") } ?: return
        sheetsContainer.topReflection = childByHash
        setTopY(1140f)
    }

    companion object {
        private val bounds = Rectangle(0f, 0f, 330f, 40f)
    }

    init {
        setPartType(PartType.DEFAULT)
    }
}
