package math

import color.ColorTransformUtil
import color.createColorTransform
import geom.ColorTransform

/** Colour transforms for skeleton slots, made new rather than written in place. */
object ColorMath {
    /** A transform that keeps the colour and sets the alpha. */
    fun make(alpha: Float): FloatArray = createColorTransform(alpha)

    /**
     * Returns a new array, so changing the copy leaves the source as it was.
     */
    fun copy(transform: FloatArray): FloatArray = transform.copyOf()

    /** The mix of two transforms: a at t 0, b at t 1. */
    fun mix(a: FloatArray, b: FloatArray, t: Float): FloatArray = FloatArray(a.size) { a[it] + (b[it] - a[it]) * t }

    /** A flicker at the time (seconds): 1 less up to depth, going round frequency radians a second. */
    fun pulse(time: Float, frequency: Float, depth: Float): Float = 1f - depth * (0.5f + 0.5f * kotlin.math.sin(time * frequency))

    /** How bright the colour is, 0 to 1: the mean of its red, green and blue. */
    fun intensity(color: ColorTransform): Float = (color.values[0] + color.values[1] + color.values[2]) / 3f

    /** The transform followed by the colour's multipliers. */
    fun multiply(transform: FloatArray, color: ColorTransform): FloatArray =
        transform.copyOf().also { ColorTransformUtil.concat(it, color.values) }
}
