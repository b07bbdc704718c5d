/*
 * Moves an animal script toward a Target, crossing levels when needed. Each update either walks
 * the animal off-screen to another level and then to a computed point, or, when paused or flag bit
 * 1 is set, applies the target directly and picks a level-change direction. chooseTarget picks a
 * random slot that matches direction2. For a BikeBehaviorBase target that is available, it first
 * runs the behavior the target creates and changes level only once that behavior finishes.
 * changeLevel queues a TransitionScript or a turn, and a debug placeholder marks the destination.
 */
package animal

import app.arena.Level.LevelId
import app.actor.command.GoCommand
import app.actor.command.IdleCommand
import app.actor.command.SetMode
import common.DebugFlags
import log.Logger
import math.MathUtils
import village.level.VillageLevel.LevelType
import math.Vector2
import landscape.spine.SpineActor
import util.randomItem
import village.ActivityOutcome
import village.BikeBehaviorBase
import village.DebugDestinationActor
import village.Target
import kotlin.math.abs

/**
 * Moves the animal to [target], changing levels on the way when needed.
 */
class GoTargetScript(private val target: Target) : ScriptDog(id = "goTarget") {
    private var paused: Boolean = false
    private var animation: String = "walk"
    /**
     * Read once at construction, so later changes to DebugFlags.enabled do not affect this script;
     * it decides both adding the placeholder in onUpdate and removing it in onDispose.
     */
    private var attachToParent: Boolean = DebugFlags.enabled
    /**
     * Lazy, so requireLandscape and the actor's creation run only on first use, which happens only
     * when attachToParent is true.
     */
    private val placeholder: DebugDestinationActor by lazy {
        DebugDestinationActor(requireLandscape())
    }

    /**
     * Needs a current level other than none; for an Animal with a valid direction it throws on
     * direction 3 in the backyard or 4 on the road, otherwise queues a TransitionScript; any other
     * case only turns, and only if the direction differs from direction2.
     */
    private fun changeLevel(direction: Int) {
        check(animal.currentLevel.type != LevelId.none())
        val animalActor = spineActor as? Animal
        if (animalActor != null && MathUtils.isValidDirection(direction)) {
            if (direction == 3 && animalActor.currentLevel.type == LevelType.BACKYARD) {
                Logger.w("animal.name", animalActor.name)
                Logger.w("target", target.toString())
                error("up from backyard")
            } else if (direction == 4 && animalActor.currentLevel.type == LevelType.ROAD) {
                Logger.w("animal.name", animalActor.name)
                error("down from road")
            }
            enqueueScript(TransitionScript(direction))
            return
        }
        if (direction != direction2) {
            enqueueCommand(TurnScript(direction))
        }
    }

    private fun chooseTarget() {
        /**
         * Choose direction for level change.
         */
        val slot = target.slots.filter { it.matches(direction2) }.toTypedArray().randomItem()
        // direction is null when randomItem yields no slot; then no level change is queued, though
        // non-bike targets still call checkFinish.
        val direction = slot?.value
        // Same rule as changeLevel, checked before any behavior is queued so the failure logs the
        // target and every slot.
        if (direction == 3 && animal.currentLevel.type == LevelType.BACKYARD) {
            Logger.w("animal.name", animal.name)
            Logger.w("target.level", target.levelId.getName())
            Logger.w("target", target.toString())
            Logger.w("direction", MathUtils.directionName(direction2))
            var s = ""
            target.slots.forEach {
                s += ", $it"
            }
            Logger.w("outDirections", s)
            error("up from backyard")
        } else if (direction == 4 && animal.currentLevel.type == LevelType.ROAD) {
            Logger.w("animal.name", animal.name)
            Logger.w("target.level", target.levelId.getName())
            Logger.w("target", target.toString())
            Logger.w("direction", MathUtils.directionName(direction2))
            var s = ""
            target.slots.forEach {
                s += ", $it"
            }
            Logger.w("outDirections", s)
            error("down from road")
        }

        // Targets that are not bike behaviors change level at once and finish.
        if (target !is BikeBehaviorBase) {
            if (direction != null) {
                changeLevel(direction)
            }
            checkFinish()
            return
        }
        // An unavailable bike target with a null direction returns without calling checkFinish.
        if (!target.isAvailable()) {
            if (direction != null) {
                changeLevel(direction)
                checkFinish()
            }
            return
        }
        // A target bound to a level must be on the animal's current level, otherwise this throws.
        if (target.levelId != LevelId.none()) {
            val animalActor = spineActor as? Animal
            if (animalActor != null && target.levelId != animalActor.currentLevel.type) {
                error("target.levelId=" + target.levelId + " mismatch to s.level.id=" + animalActor.currentLevel.type + ", target=" + target::class)
            }
        }
        val behavior = target.createBehavior(animal)
        // Deferred so the order is behavior first, then the level transition, then finish.
        behavior.onFinishCallback = {
            if (direction != null) {
                changeLevel(direction)
            }
            checkFinish()
        }
        enqueueScript(behavior)
    }

    /**
     * Always passes, whereas TransitionScript rejects every activity request.
     */
    override fun handleActivityRequest(activityId: String): ActivityOutcome {
        return ActivityOutcome.PASS
    }

    override fun onReset() {
        chooseTarget()
    }

    override fun onDispose() {
        // The safe call makes this a no-op if the placeholder was never attached.
        if (attachToParent) placeholder.parent?.removeChild(placeholder)
    }

    override fun onUpdate() {
        // Restores visibility each update, undoing the hide queued when the animal walked
        // off-screen to change level.
        if (spineActor.isHidden) {
            spineActor.show()
        }
        if (!spineActor.isVisible) spineActor.isVisible = true
        // Lowest flag bit clear and not paused
        if ((flags and 1) == 0 && !paused) {
            // Without a target, the first update only stands and turns, and a later update facing
            // target.direction calls chooseTarget.
            if (!target.hasTarget()) {

                /**
                 * If there is no target set turn in target direction
                 */
                if (this.actor.direction != target.direction) {
                    enqueueCommand(animal.getPoseAnimation(AnimalPose.STAND))
                    enqueueCommand(TurnScript(target.direction))

                    return
                }
                return chooseTarget()
            }

            /**
             * If target is on another level, leave the screen first.
             */
            if (target.levelId != LevelId.none() && target.levelId != animal.level) {
                enqueueCommand(animal.getPoseAnimation(AnimalPose.STAND))
                var direction = animal.direction
                // Turns around only if the opposite edge is more than 100 closer; at x=500 with
                // edges at 0 behind and 1200 ahead, 500+100=600 < 700, so it flips.
                if (abs(animal.worldX - animal.getOffViewportWorldX(MathUtils.flipDirection(direction))) + 100f < abs(
                    animal.worldX - animal.getOffViewportWorldX(
                            direction
                        )
                    )
                ) {
                    direction = MathUtils.flipDirection(direction)
                    enqueueCommand(TurnScript(direction))
                }
                enqueueCommand(SetMode(animation))
                enqueueCommand(GoCommand(Vector2(animal.getOffViewportWorldX(direction), animal.worldZ)))
                enqueueCallback {
                    animal.isVisible = false
                }
                val transitionTime = animal.levelTransitionTime(target.levelId)
                // A zero transition time queues no wait.
                if (transitionTime != 0L) enqueueWait(transitionTime)
                // Places the animal at the off-screen x of the edge it left through, facing back
                // inward.
                enqueueCallback {
                    animal.level = target.levelId
                    animal.direction = MathUtils.flipDirection(direction)
                    animal.worldX = animal.getOffViewportWorldX(MathUtils.flipDirection(animal.direction))
                }
            }
            this.motionState.inertiaMode = SpineActor.InertiaMode.NO_INERTIA
            // first is the destination x and second the turn direction passed to GoCommand.
            val placement = target.computePlacement(this)
            val turnDirection = placement.second
            val x = placement.first
            val z = target.resolveZ(this)
            enqueueCommand(this.animal.getPoseAnimation(AnimalPose.STAND))
            enqueueCommand(SetMode(animation))
            val go = GoCommand(Vector2(x, z))
            go.setStop(target.enabled)
            go.setWaitCycle(target.fixed)
            go.setExact(target.reversed)
            go.setTurnDirection(turnDirection)
            enqueueCommand(go)
            enqueueCommand(IdleCommand(0))
            if (attachToParent) {
                val animalParent = actor.requireParent()
                animalParent.addChild(placeholder)
                placeholder.setWorldPositionXZ(Vector2(x, z + 1))
            }
        } else {
            // Reached while paused or with flag bit 1 set.
            target.apply(spineActor)
            chooseTarget()
        }
    }

    /**
     * Affects only SetMode commands queued after the call.
     */
    fun setAnimation(animation: String) {
        this.animation = animation
    }

    fun setPaused(p: Boolean) {
        // While true, every update takes the apply-and-choose branch.
        paused = p
    }
}
