package math

object MathUtils {
    /** Maps value linearly from inMin..inMax onto outMin..outMax (not clamped). */
    @JvmStatic
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin)
}
