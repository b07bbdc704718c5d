/*
 * Base for the four village levels: it keeps the level type and, on each draw, rebuilds a
 * horizontal walk range from the camera zoom. walkMax and walkMin read that range, and villageMap
 * casts the shared base map to VillageMap.
 */
package village.level

import app.arena.Level
import app.arena.Level.LevelId
import java.util.Locale
import math.Range
import scene.RenderContext
import village.Target

abstract class VillageLevel(id: LevelType, scale: Float) : Level(id, scale) {

    val type: LevelType = id

    lateinit var walkRange: Range

    override fun draw(view: RenderContext) {
        // With zoom 1 at this scale, max is 500 and offset is -100, so the range becomes -600 to
        // 400.
        val max = 500f / view.camera.zoomFor(scale)
        val offset = -100f / view.camera.zoomFor(scale)
        walkRange = Range(-max + offset, max + offset)
    }

    /**
     * An argument of 2 selects the true maximum; any other value gives the minimum, and walkMin
     * mirrors this.
     */
    fun walkMax(i: Int) = if (i == 2) walkRange.max else walkRange.min
    fun walkMin(i: Int) = if (i == 2) walkRange.min else walkRange.max

    val villageMap: VillageMap
        get() = baseMap as VillageMap

    enum class LevelType : LevelId {

        BACKYARD,
        BENCH,
        TREE,
        ROAD;

        override fun getName(): String = lowercaseName()

        fun lowercaseName(): String = name.lowercase(Locale.ROOT)

        private var walkers = emptyArray<Target>()
    }

    companion object {

    }
}
