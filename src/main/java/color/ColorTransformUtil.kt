package color

/** Writes colour transforms (as [ColorUtils] makes them) in place. */
object ColorTransformUtil {
    @JvmStatic
    fun identity(): FloatArray = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)

    /** Makes the transform multiply by the colour, 0xRRGGBB. */
    fun tint(transform: FloatArray, color: Int) {
        ColorUtils.createTintTransform(color).copyInto(transform)
    }

    /** Makes the transform tint by the colour, 0xRRGGBB: fully at strength 1, not at all at 0. */
    fun setTint(transform: FloatArray, color: Int, strength: Float) {
        tint(transform, color)
        // Moves each colour multiplier from 1 towards the tint; 0.5 at strength 0.5 gives 0.75.
        // Alpha is left as it is.
        for (i in 0 until 3) transform[i] = 1f + (transform[i] - 1f) * strength
    }

    /** Follows the transform with the other one. */
    fun concat(transform: FloatArray, other: FloatArray) {
        for (i in 0 until 4) {
            // The offset goes first, while this multiplier is unchanged: offset × other's
            // multiplier + other's offset.
            transform[i + 4] = transform[i + 4] * other[i] + other[i + 4]
            transform[i] *= other[i]
        }
    }

    /** Writes the source transform over the target. */
    fun copy(source: FloatArray, target: FloatArray) {
        source.copyInto(target)
    }
}
