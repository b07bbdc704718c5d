package geometry

import geom.WorldConfig

/** Sums that grandpa's walks and moods use. */
object MathUtil {
    /** Where x lies between a and b, clamped to 0..1. */
    fun inverseLerp(x: Float, a: Float, b: Float): Float = WorldConfig.inverseLerp(x, a, b)

    /** The slope of the line from point a to point b (x, y): rise over run. */
    fun slope(a: Vector2, b: Vector2): Float = (b.values[1] - a.values[1]) / (b.values[0] - a.values[0])
}
