/*
 * Measures the straight-line distance between two 2D points given as separate coordinates.
 */
package util

import kotlin.math.sqrt

object GeomUtil {
    /**
     * Takes the square root of the summed squared differences: (0, 0) to (3, 4) gives sqrt(9 + 16)
     * = 5.
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        val dx = x2 - x1
        val dy = y2 - y1
        return sqrt(dx * dx + dy * dy)
    }
}
