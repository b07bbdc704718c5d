package village

import landscape.spine.SpineActor
import app.arena.Level
import x6.Point2

abstract class BikeBehaviorBase : Target {
    constructor() : super()

    constructor(value: Float, levelId: Level.Id) : super(value, levelId)

    /**
     * Public entry point; subclasses override checkAvailable() to change the result.
     */
    fun isAvailable(): Boolean = checkAvailable()

    fun createBehavior(spineActor: SpineActor) = spineActor.createSpineBehavior()

    protected open fun checkAvailable(): Boolean = true

    protected abstract fun SpineActor.createSpineBehavior(): Point2
}
