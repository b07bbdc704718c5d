package math

/**
 * Directions: 1 faces left (towards smaller world x), 2 faces right; 3 and 4 lead to the previous
 * and the next depth level.
 */
object MathUtils {
    /** Maps value linearly from inMin..inMax onto outMin..outMax (not clamped). */
    @JvmStatic
    fun mapRange(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float): Float =
        outMin + (value - inMin) * (outMax - outMin) / (inMax - inMin)

    /** -1 for direction 1, +1 for direction 2. */
    @JvmStatic
    fun directionSign(direction: Int): Int = if (direction == 2) 1 else -1

    /** The direction that faces along dx. */
    @JvmStatic
    fun directionOf(dx: Float): Int = if (dx > 0f) 2 else 1

    /** The opposite direction: 1 and 2, or 3 and 4, swap. */
    @JvmStatic
    fun flipDirection(direction: Int): Int = when (direction) {
        // Left and right swap, and so do the two levels. Any other value comes back unchanged.
        1 -> 2
        2 -> 1
        3 -> 4
        4 -> 3
        else -> direction
    }

    /**
     * Same result as flipDirection.
     */
    @JvmStatic
    fun opposite(direction: Int): Int = flipDirection(direction)

    /**
     * Same result as flipDirection.
     */
    @JvmStatic
    fun invertDirection(direction: Int): Int = flipDirection(direction)

    /** 1-based index of a facing: direction 2 first, as in a target's slot offsets. */
    @JvmStatic
    fun directionIndex(direction: Int): Int = if (direction == 2) 1 else 2

    /** Whether the value is a level direction, 3 or 4. */
    @JvmStatic
    fun isValidDirection(direction: Int): Boolean = direction == 3 || direction == 4

    @JvmStatic
    fun directionName(direction: Int): String = when (direction) {
        // Any value other than 1 to 4 is named "none".
        1 -> "left"
        2 -> "right"
        3 -> "back"
        4 -> "front"
        else -> "none"
    }

    /** The power of two nearest to value from below, or from above when roundUp; 1 for values under 2. */
    @JvmStatic
    fun toPowerOfTwo(value: Int, roundUp: Boolean): Int {
        // 0, 1 and negative values all give 1.
        if (value < 2) return 1
        // 5 gives 4 from below and 8 when rounded up; 4 is already a power and stays 4 either way.
        val below = Integer.highestOneBit(value)
        return if (roundUp && below != value) below shl 1 else below
    }
}
