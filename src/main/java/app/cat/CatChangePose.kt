/*
 * Turns a pose request into a chain of transition animations placed at the front of the actor's
 * command queue, followed by a callback that records the new pose. The command itself finishes at
 * once. Poses are compared by enum order, and transitions step through SIT and LIE as needed.
 */
package app.cat

import animal.AnimalPose
import app.actor.command.ActorCommand
import app.actor.command.AnimationCommand
import app.actor.command.CallbackCommand

class CatChangePose(private val targetPose: AnimalPose) : ActorCommand() {
    val cat: Cat
        get() {
            val m = actor.getSpineActor()
            // Throws ClassCastException if the actor's spine actor is not a Cat.
            return m as Cat
        }

    override fun describe(): String {
        return "CatChangePose"
    }

    override fun execute() {
        val pose = cat.pose
        if (pose == targetPose) {
            finish()
            return
        }
        val commands = ArrayList<ActorCommand>()
        // Moving up the order, STAND to LIE_BACK, for example, adds stand_to_sit and then
        // sit_to_back.
        if (pose.compareTo(targetPose) < 0) {
            if (pose == AnimalPose.STAND) {
                commands.add(AnimationCommand("pose_change/stand_to_sit"))
            }
            if (pose.compareTo(AnimalPose.SIT) <= 0) {
                if (targetPose == AnimalPose.LIE) {
                    commands.add(AnimationCommand("pose_change/sit_to_rest"))
                } else if (targetPose == AnimalPose.LIE_BACK) {
                    commands.add(AnimationCommand("pose_change/sit_to_back"))
                }
            }
            if (pose == AnimalPose.LIE && targetPose == AnimalPose.LIE_BACK) {
                commands.add(AnimationCommand("pose_change/rest_to_back"))
            }
        } else if (pose.compareTo(targetPose) > 0) {
            // From LIE_BACK, any target other than LIE goes through sitting, so LIE_BACK to STAND
            // adds back_to_sit and then sit_to_stand; the rest_to_sit check below does not fire
            // because pose is still LIE_BACK.
            if (pose == AnimalPose.LIE_BACK) {
                if (targetPose == AnimalPose.LIE) {
                    commands.add(AnimationCommand("pose_change/back_to_rest"))
                } else {
                    commands.add(AnimationCommand("pose_change/back_to_sit"))
                }
            }
            if (pose == AnimalPose.LIE && targetPose.compareTo(AnimalPose.SIT) <= 0) {
                commands.add(AnimationCommand("pose_change/rest_to_sit"))
            }
            if (pose.compareTo(AnimalPose.SIT) >= 0 && targetPose == AnimalPose.STAND) {
                commands.add(AnimationCommand("pose_change/sit_to_stand"))
            }
        }
        // The pose is recorded only by this trailing callback, so cat.pose still reads the old
        // pose while the transitions are queued.
        commands.add(CallbackCommand {
            cat.pose = targetPose
        })
        // Inserting at index 0 makes the transitions run before any command already in the queue.
        actor.commandQueue.insertCommands(0, commands)
        finish()
    }
}
