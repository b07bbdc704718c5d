package geom

/** Easing helpers shared by the actors' motion and sound. */
object WorldConfig {
    /** Hermite step of x between the two edges; the edges may be given in either order. */
    fun smoothStep(x: Float, edge0: Float, edge1: Float): Float {
        // Example: x halfway between the edges gives t = 0.5 and 0.5; t = 0.25 gives 0.15625.
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /** The value from a towards b by t: a at 0, b at 1. */
    fun interpolate(a: Float, b: Float, t: Float): Float = a + (b - a) * t

    /** Where x lies between a and b, clamped to 0..1. */
    fun inverseLerp(x: Float, a: Float, b: Float): Float = ((x - a) / (b - a)).coerceIn(0f, 1f)

    /** The area under the straight line from point a to point b (x, y). */
    fun integrate(a: Vector2, b: Vector2): Float =
        (b.values[0] - a.values[0]) * (a.values[1] + b.values[1]) / 2f
}
