/*
 * Holds an ordered array of levels, where array order defines next and previous, and answers
 * lookups and neighbour queries over it. renderAll links each level back to this map before
 * drawing it.
 */
package app.arena

import collections.ArrayUtils
import ui.View

abstract class LevelMap {
    fun renderAll(view: View) {
        for (level in levels) {
            level.baseMap = this
            level.renderAll(view)
        }
    }

    abstract val levels: Array<Level>

    /**
     * Throws IllegalStateException naming the id when no level matches.
     */
    fun requireLevel(id: Level.LevelId): Level {
        return findLevel(id) ?: error("level not found id=" + id.getName())
    }

    fun findLevelByName(id: String): Level? {
        for (level in this.levels) {
            if (level.getLevelId().getName() == id) {
                return level
            }
        }
        return null
    }

    fun findLevel(id: Level.LevelId): Level? {
        for (level in this.levels) {
            if (level.getLevelId() == id) {
                return level
            }
        }
        return null
    }

    /**
     * Direction 3 maps to the previous level and 4 to the next, and any other value throws. The
     * result is null when the id is unknown or has no neighbour on that side.
     */
    fun getAdjacentLevelId(levelId: Level.LevelId, direction: Int): Level.LevelId? {
        when (direction) {
            3, 4 -> {}
            else -> error("Unexpected direction=$direction")
        }
        when(direction) {
            3 -> {
                val level = this.getPreviousLevel(levelId)
                return level?.getLevelId()
            }
            4 -> {
                val level = this.getNextLevel(levelId)
                return level?.getLevelId()
            }
            else -> error("Unexpected direction=$direction")
        }
    }

    fun getNextLevel(id: Level.LevelId): Level? {
        val level = findLevel(id) ?: return null
        val i = ArrayUtils.indexOf(this.levels, level)
        // With levels [A, B, C], C gives index 2 == size - 1, so it has no next level, while B
        // gives C.
        if (i == this.levels.size - 1) return null
        return this.levels[i + 1]
    }

    fun getPreviousLevel(id: Level.LevelId): Level? {
        val level = findLevel(id) ?: return null
        val i = ArrayUtils.indexOf(this.levels, level)
        if (i == 0) return null
        return this.levels[i - 1]
    }
}
