package place

import geom.Vector2
import village.level.VillageLevel

/** Where a character is: one of the village's depth levels, or none while he is in the house. */
class Place(private val level: VillageLevel?) {
    /** The level's kind; null in the house. */
    fun getKind(): VillageLevel.LevelType? = level?.type

    /** Whether the ground point (x, z) lies on the level, within its walk range. */
    fun contains(point: Vector2): Boolean {
        val level = level ?: return false
        val x = point.values[0]
        // z must be within 1 of the level's scale. The walk range may have its ends in either
        // order, e.g. min 10 and max -5 accepts x from -5 to 10.
        return kotlin.math.abs(point.values[1] - level.scale) < DEPTH_TOLERANCE &&
            x >= minOf(level.walkRange.min, level.walkRange.max) && x <= maxOf(level.walkRange.min, level.walkRange.max)
    }

    private companion object {
        const val DEPTH_TOLERANCE = 1f
    }
}
