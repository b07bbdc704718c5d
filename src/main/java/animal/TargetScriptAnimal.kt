package animal

import village.level.VillageLevel.LevelType
import village.BikeBehaviorBase

/**
 * Target bound to a village level.
 */
abstract class TargetScriptAnimal(level: LevelType) : BikeBehaviorBase() {

    init {
        // The level is fixed at construction so the target always reports it as its levelId.
        levelId = level
    }

    /** Whether the target takes one actor at a time. */
    private var exclusive = false

    fun setExclusive(exclusive: Boolean) {
        this.exclusive = exclusive
    }

    override fun toString(): String {
        return "TargetScriptAnimal(level=${levelId.getName()})"
    }

}
