/*
 * Performs one level change for the animal in a single update by queuing a ZTransitionAction
 * scaled to the destination level and then a callback that switches animal.level. Because the
 * switch is a queued callback, the level changes only after the animation command has run.
 * checkFinish is called at the end of the same update. Any direction other than 3 or 4, a missing
 * neighbor level or a missing animation throws.
 */
package animal

import app.arena.Level.LevelAnimation
import app.arena.Level.LevelId
import app.actor.command.ZTransitionAction
import log.Logger
import village.level.VillageLevel
import village.level.VillageLevel.LevelType
import village.ActivityOutcome
import village.ScriptSpineActor

/**
 * Moves the animal one level up or down.
 */
class TransitionScript(private val direction: Int) : ScriptSpineActor("transition") {

    val animal get() = spineActor as Animal

    override fun handleActivityRequest(activityId: String): ActivityOutcome {
        // Rejects every activity request, so the transition is not interrupted by one.
        return ActivityOutcome.REJECT
    }

    override fun onUpdate() {
        check(animal.currentLevel.type != LevelId.none())
        val nextLevel: VillageLevel
        val levelAnim: LevelAnimation
        // Direction 3 moves to the previous level using the current level's start animation (the
        // bench's leads to the backyard); direction 4 moves to the next level using its end one.
        if (direction == 3) {
            if (animal.currentLevel.type == LevelType.BACKYARD) {
                Logger.w("animal", animal.toString())
                Logger.w("animal.name", animal.name)
                error("up from backyard")
            }
            // The cast throws if the previous level is not a VillageLevel; unlike the next-level
            // case below, null is not caught with a message.
            nextLevel = animal.currentLevel.getPreviousLevel() as VillageLevel
            levelAnim = animal.currentLevel.getStartAnim()
                    ?: throw IllegalStateException("Required value was null.")
            enqueueCommand(ZTransitionAction(levelAnim.getAnimName(), "motion", nextLevel.scale, levelAnim.isLooping()))
            // Deferred so the level switch follows the transition animation instead of preceding
            // it.
            enqueueCallback {
                animal.level = nextLevel.type
            }

        } else if (direction == 4) {
            nextLevel = animal.currentLevel.getNextLevel() as VillageLevel?
                ?: error("down level is null, levelId=${animal.level}, animal=${animal.name}")
            levelAnim = animal.currentLevel.getEndAnim() ?: throw IllegalStateException("Required value was null.")
            enqueueCommand(ZTransitionAction(levelAnim.getAnimName(), "motion", nextLevel.scale, levelAnim.isLooping()))
            enqueueCallback {
                animal.level = nextLevel.type
            }
        } else {
            error("Unexpected direction=${direction}")
        }
        checkFinish()
    }
}
