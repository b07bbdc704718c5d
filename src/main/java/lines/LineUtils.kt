package lines

/** Ground-plane lines given by their x at two depths. */
object LineUtils {
    /**
     * Where the line through (a1, z1) and (a2, z2) meets the line through (b1, z1) and (b2, z2), as
     * (x, z); null for parallel lines.
     */
    fun intersect(z1: Float, a1: Float, a2: Float, z2: Float, b1: Float, b2: Float): Pair<Float, Float>? {
        // Zero when both lines change x by the same amount over the depths, which makes them
        // parallel.
        val denominator = (a2 - a1) - (b2 - b1)
        if (denominator == 0f) return null
        // t is where the lines meet, as a fraction from z1 to z2, and it can fall outside 0..1.
        // For a 0→2 and b 2→0 the denominator is 4, so t is 0.5.
        val t = (b1 - a1) / denominator
        return Pair(a1 + t * (a2 - a1), z1 + t * (z2 - z1))
    }
}
