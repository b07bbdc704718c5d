package color

/** Writes colour transforms (as [ColorUtils] makes them) in place. */
object ColorTransformUtil {
    @JvmStatic
    fun identity(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /** Makes the transform multiply by the colour, 0xRRGGBB. */
    fun tint(transform: FloatArray, color: Int) {
        ColorUtils.createTintTransform(color).copyInto(transform)
    }

    /** Follows the transform with the other one. */
    fun concat(transform: FloatArray, other: FloatArray) {
        for (i in 0 until 4) {
            transform[i + 4] = transform[i + 4] * other[i] + other[i + 4]
            transform[i] *= other[i]
        }
    }
}
