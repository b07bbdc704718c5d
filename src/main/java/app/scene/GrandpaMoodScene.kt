package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import walker.HomeTransition

/**
 * Grandpa shows his mood: he comes out of the house, goes to the bench's level (Approach), plays
 * the mood's clip there (Perform), says so (Finish) and goes home. Moods 0 and 3 are the low ones
 * he keeps to while sad; 1 is for the animals; 4 and 5 are chosen for him ([GrandpaActor.pickState]).
 */
class GrandpaMoodScene(private val mood: Int) : GrandpaBaseScene("grandpa_mood") {
    override fun onStart() {
        // Flag 1 means he is already out; otherwise he first comes out of the house.
        if (!hasFlag(1)) enterScene()
        enqueueCommand(Approach())
        // Order matters: the result is set only after the clip has played, and before he walks
        // home.
        enqueueCommand(Perform())
        enqueueCommand(Finish())
        // Back to the door node, where he waits for the door before he exits.
        enqueueCommand(AnimateCommand(HomeTransition.DOOR_NODE))
        enqueueCommand(WaitDoorCommand())
        enqueueCommand(createExitCommand())
        enqueueCommand(FinishCommand())
    }

    /** Walks to where he shows his mood. */
    inner class Approach : ActorCommand() {
        override fun execute() {
            queueCommand(AnimateCommand(MOOD_NODE))
            finish()
        }
    }

    /** Plays the mood's clip. */
    inner class Perform : ActorCommand() {
        override fun execute() {
            trackQueue.play(0, "mood/mood_$mood", false)
        }

        override fun update(delta: Float) {
            // The command ends when track 0's clip has played.
            simpleStateUpdateWaitTrack(0, delta)
        }
    }

    /** The mood is shown: the scene's result, a lift of the mood for the cheerful ones. */
    inner class Finish : ActorCommand() {
        override fun execute() {
            // Moods 1, 4 and 5 give 1; 0, 3 and any other give 0.
            setResult(if (mood == 1 || mood == 4 || mood == 5) 1 else 0)
            finish()
        }
    }

    private companion object {
        const val MOOD_NODE = 34
    }
}
