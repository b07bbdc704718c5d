package animal

import app.arena.Level.LevelAnim
import app.arena.Level.LevelId
import app.actor.command.ZTransitionAction
import log.Logger
import map.VillageLevel
import map.VillageLevel.LevelType
import village.ActivityOutcome
import village.ScriptSpineActor

/**
 * Moves the animal one level up or down.
 */
class TransitionScript(private val direction: Int) : ScriptSpineActor("transition") {

    val animal get() = spineActor as Animal

    override fun handleActivityRequest(activityId: String): ActivityOutcome {
        return ActivityOutcome.REJECT
    }

    override fun onUpdate() {
        // A transition needs a current level; NULL fails before any animation is queued.
        check(animal.currentLevel.type != LevelId.NULL)
        val nextLevel: VillageLevel
        val levelAnim: LevelAnim
        // Direction 3 moves to the previous level using the current level's end animation;
        // direction 4 moves to the next level using its levels animation.
        if (direction == 3) {
            if (animal.currentLevel.type == LevelType.BACKYARD) {
                Logger.w("animal", animal.toString())
                Logger.w("animal.name", animal.name)
                error("up from backyard")
            }
            nextLevel = animal.currentLevel.previousLevel as VillageLevel
            levelAnim = animal.currentLevel.endAnim
                    ?: throw IllegalStateException("Required value was null.")
            enqueueCommand(ZTransitionAction(levelAnim.animName, "motion", nextLevel.scale, levelAnim.isLooping))
            // The level is switched by a callback, so it changes only after the z transition
            // animation has finished.
            enqueueCallback {
                animal.setLevel(nextLevel.type)
            }

        } else if (direction == 4) {
            nextLevel = animal.currentLevel.nextLevel
                ?: error("down level is null, levelId=${animal.levelId}, animal=${animal.name}")
            levelAnim = animal.currentLevel.levels ?: throw IllegalStateException("Required value was null.")
            enqueueCommand(ZTransitionAction(levelAnim.animName, "motion", nextLevel.scale, levelAnim.isLooping))
            enqueueCallback {
                animal.setLevel(nextLevel.type)
            }
        } else {
            // Only directions 3 and 4 are valid here; any other value is an error.
            error("Unexpected direction=${direction}")
        }
        checkFinish()
    }
}
