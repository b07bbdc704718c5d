/*
 * Base for targets that build spine actor behaviors: createBehavior sets each new behavior's
 * target to this object, and subclasses may override availability.
 */
package village

import landscape.spine.SpineActor
import app.arena.Level

abstract class BikeBehaviorBase : Target {
    constructor() : super()

    constructor(value: Float, levelId: Level.LevelId) : super(value, levelId)

    fun isAvailable(): Boolean = checkAvailable()

    fun createBehavior(spineActor: SpineActor) = createSpineBehavior(spineActor).also { it.target = this }

    protected open fun checkAvailable(): Boolean = true

    protected abstract fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor
}
