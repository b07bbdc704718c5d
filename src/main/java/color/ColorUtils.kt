package color

/**
 * Colour transforms for skeleton slots: four multipliers (red, green, blue, alpha) then four
 * offsets, each offset in 0..255.
 */
object ColorUtils {
    /** Brightens towards white by the amount, 0 (none) to 1. */
    fun createHighlightTransform(amount: Float): FloatArray {
        // At full amount each colour channel gains 76.5 out of 255.
        val offset = 255f * 0.3f * amount
        // The alpha offset stays 0, so opacity is unchanged.
        return floatArrayOf(1f, 1f, 1f, 1f, offset, offset, offset, 0f)
    }

    /** Multiplies by the tint's colour, 0xRRGGBB. */
    fun createTintTransform(tint: Int): FloatArray = floatArrayOf(
        (tint shr 16 and 0xFF) / 255f, (tint shr 8 and 0xFF) / 255f, (tint and 0xFF) / 255f, 1f, 0f, 0f, 0f, 0f
    )
}

/** A transform that keeps the colour and sets the alpha, 0 (hidden) to 1. */
fun createColorTransform(alpha: Float): FloatArray = floatArrayOf(1f, 1f, 1f, alpha, 0f, 0f, 0f, 0f)
