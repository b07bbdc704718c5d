package math

import kotlin.math.cos
import kotlin.math.PI

/**
 * ease is 1 at time 0 and 1 - depth at half a period; with depth 0.2 that low point is 0.8.
 */
object Easing {
    /** A glow that breathes with the time: from 1 down by the depth and back, once a period. */
    fun ease(time: Float, period: Float, depth: Float): Float =
        1f - depth * 0.5f * (1f - cos(2f * PI.toFloat() * time / period))
}
