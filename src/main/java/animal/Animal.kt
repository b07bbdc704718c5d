/*
 * Animal is a spine-driven actor that belongs to one level of the village map. Setting `level`
 * pulls that level's scale into `worldZ`, refreshes the colour transform and announces the change
 * on a private signal. It also works out timings and speeds for movement: how long a level change
 * takes, how far one animation step carries the actor, and a smooth speed blend for walk-to-run
 * and run-to-walk transitions. `resetActor` puts pose and level back to their defaults.
 */
package animal

import app.actor.command.ActorCommand
import app.arena.Level
import landscape.spine.SpineActor
import landscape.LandscapeView
import rs.core.event.Signal
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.spine.SpineObject
import random.AnimationScheduler
import village.VillageLandscape
import village.ScriptSpineActor
import village.VillageArena
import village.level.VillageLevel
import village.level.VillageMap
import kotlin.math.abs

abstract class Animal : SpineActor {
    /**
     * Fires on every real level change, including a change to `none()`.
     */
    private val levelEvent = Signal<Level.LevelId>()
    var level = Level.LevelId.none()
        set(value) {
            // Assigning the same level does nothing: no `worldZ` update, no recolour and no
            // dispatch.
            if (field == value) {
                return
            }
            field = value
            // With `none()` the old `worldZ` and colour stay as they were; only the signal fires.
            if (value != Level.LevelId.none()) {
                worldZ = levelMap.getLevel(value).scale
                updateColorTransform()
            }
            levelEvent.dispatch(value)
        }

    var pose = AnimalPose.STAND
        set(value) {
            if (field == value) {
                return
            }
            field = value
        }

    var armatureScript: ScriptSpineActor? = null

    var isLocked = false

    init {
        this.turnDistance = 1f
        this.stopDistance = 1f
        this.sideDistance = 1f
        this.diagonalDistance = 1f
    }

    constructor(view: LandscapeView) : this(view, SpineObject())

    constructor(view: LandscapeView, body: DisplayObject) : super(view, body)

    /**
     * The base version always throws, so `getPoseAnimation` only works on subclasses that override
     * this.
     */
    protected open fun createPoseAnimation(pose: AnimalPose) : ActorCommand? {
        throw IllegalStateException("Poses aren't supported by this animal")
    }

    fun getPoseAnimation(pose: AnimalPose) : ActorCommand? {
        return createPoseAnimation(pose)
    }

    val levelMap: VillageMap
        get() = this.villageLandscape.villageMap

    val villageLandscape: VillageArena
        get() = (this.landscape as VillageLandscape).arena

    /**
     * Looks up `this.level` as it stands, which after `resetActor` is `none()`.
     */
    val currentLevel: VillageLevel
        get() = this.levelMap.getLevel(this.level)

    /**
     * Loop-style base animations (`default` or `0`) pick up `turnStep` from `loopState`; every
     * other animation restarts at step 0.
     */
    override fun resetFrameOffset() {
        val animation = currentAnimations[0]
        if (animation == "$baseName/default" || animation == "$baseName/0") {
            turnStep = loopState
        } else {
            turnStep = 0
        }
    }

    /**
     * Returns 0 when the actor has no level. Staying on the same level gives a random whole number
     * from 1 to 5 times 1000. A change of level scales the scale gap by about 30, e.g. 0.5 to 1.0
     * gives 0.5 × 30.000002, which truncates to 15.
     */
    fun levelTransitionTime(targetLevelId: Level.LevelId): Long {
        var levelAdjustTime: Long
        levelAdjustTime = 0
        if (this.level == Level.LevelId.none()) {
            return 0
        }
        if (level == targetLevelId) {
            levelAdjustTime = AnimationScheduler.randomLong(1L, 5L) * 1000L
        } else {
            val newLevel = this.levelMap.requireLevel(targetLevelId)
            val level = this.levelMap.requireLevel(this.level)
            var levelTransitionTime = abs(newLevel.scale - level.scale)
            levelTransitionTime *= 30.000002f
            levelAdjustTime = levelTransitionTime.toLong()
        }
        return levelAdjustTime
    }

    /**
     * Gives 0 unless the script is a `ScriptDog`. Otherwise stride = delta × 0.5 × (duration +
     * 0.5) × strideFactor, raised by 1.35 under INERTIA. For example, delta 2, scaled duration 1
     * and factor 1 give 1.5, or 2.025 with inertia.
     */
    protected fun computeStride(animName: String, delta: Float, strideFactor: Float): Float {
        val state = this.script as? ScriptDog
        if (state == null) {
            return 0f
        }
        var stride = delta * 0.5f
        val duration = spineObject.state.getAnimationDuration(animName) * state.getAnimationSpeed(0, animName)
        val strength = duration + 0.5f
        // Written as a negated comparison so that a NaN strength also throws.
        if (!(strength > 0.000001f)) throw IllegalStateException("probably animation $animName not found")
        val mode = state.motionState.inertiaMode
        stride = stride * strength * strideFactor
        if (mode == SpineActor.InertiaMode.NO_INERTIA) {
            // ignore no inertia
        } else if (mode == SpineActor.InertiaMode.INERTIA) {
            stride *= 1.35f
        }
        return stride
    }

    override fun computeSpeed(animName: String, strideK: Float): Float {
        val slowWalk = walkDistance * walkSpeed
        // Smoothstep blend between walking and running speed
        if (animName == "run/walk_run") {
            // At strideK 0.5 the smoothstep weight is 0.25 × 2 = 0.5, so the speed sits halfway
            // between `slowWalk` and `runDistance`.
            return slowWalk + (runDistance - slowWalk) * (strideK * strideK * (3f - strideK * 2f))
        } else if (animName == "run/run_walk") {
            // Runs the same curve the other way: strideK 0 gives `runDistance` and 1 gives
            // `slowWalk`.
            return (slowWalk - runDistance) * (strideK * strideK * (3F - strideK * 2F)) + runDistance
        } else {
            val strideValue = super.computeSpeed(animName, strideK)
            return strideValue
        }
    }

    override fun resetActor() {
        super.resetActor()
        pose = AnimalPose.STAND
        // Changing to `none()` dispatches the signal but leaves `worldZ` as it was.
        level = Level.LevelId.none()
    }

    companion object Default {

    }

}
