package geom

/** Easing helpers shared by the actors' motion and sound. */
object WorldConfig {
    /** Hermite step of x between the two edges; the edges may be given in either order. */
    fun smoothStep(x: Float, edge0: Float, edge1: Float): Float {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }
}
