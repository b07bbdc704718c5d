/*
 * Builds the four village levels, each scaled by the second coordinate of a fixed navigation node,
 * and lists them for the base map. The remaining members look levels up by id, by name or as the
 * current one, and cast the result to VillageLevel.
 */
package village.level

import app.arena.Level
import app.arena.Level.LevelId
import app.arena.LevelMap
import navigation.Navigation
import util.current

class VillageMap(nav: Navigation) : LevelMap() {

    val backyard = BackyardLevel(nav.getNode(11).position[1])
    val bench = BenchLevel(nav.getNode(34).position[1])
    /**
     * The tree level adds 1 to its node coordinate, unlike the other levels.
     */
    private val tree = TreeLevel(nav.getNode(8).position[1] + 1)
    val road = RoadLevel(nav.getNode(5).position[1])
    override val levels: Array<Level> = arrayOf(backyard, bench, tree, road)

    fun getLevel(id: LevelId) = requireLevel(id) as VillageLevel

    fun getLevelType(stringId: String): VillageLevel.LevelType {
        // A missing name, or a level that is not a VillageLevel, ends in IllegalStateException
        // through error.
        val level = findLevelByName(stringId)
            .let { if (it is VillageLevel) it else null }
            ?: error("level not found for $stringId")
        // Also throws IllegalStateException if the level type equals LevelId.none().
        check(level.type != LevelId.none())
        return level.type
    }

    val currentLevel: VillageLevel
        get() = levels.current() as VillageLevel
}
