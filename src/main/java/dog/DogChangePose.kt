/*
 * Turns a request for a new pose into a chain of pose-change animations that the dog's actor plays
 * one after another. execute walks a local copy of the current pose toward the target, adding one
 * AnimationAction per step. It then appends a callback that stores the target in dog.pose and puts
 * the whole chain at the head of the actor's command queue before finishing itself. Poses are
 * compared by their enum order, with separate branches for a growing and a shrinking pose, so
 * dog.pose keeps its old value until the last queued step has run.
 */
package dog

import animal.AnimalPose
import animal.AnimalPose.LIE
import animal.AnimalPose.LIE_BACK
import animal.AnimalPose.LIE_ON_PAWS
import animal.AnimalPose.LIE_SIDE
import animal.AnimalPose.SIT
import animal.AnimalPose.STAND
import app.actor.command.ActorCommand
import app.actor.command.AnimationAction
import app.actor.command.CallbackCommand
import village.ScriptSpineActor

/**
 * Takes care of dog pose change - transition from one pose to another
 */
class DogChangePose(private val targetPose: AnimalPose) : ActorCommand() {

    override fun describe(): String = "DogChangePose"

    override fun execute() {
        // Local copy that moves forward after each queued step, so the next check starts from the
        // pose that step leaves the dog in.
        var pose = dog.pose
        if (pose == targetPose) {
            // Same pose: nothing is queued, not even the pose callback.
            finish()
            return
        }
        val commands = ArrayList<ActorCommand>()
        // we change pose by steps
        if (pose < targetPose) {
            // pose grows
            if (pose == STAND) {
                if (targetPose == LIE_ON_PAWS) {
                    pose = LIE_ON_PAWS
                    commands.add(AnimationAction("pose_change/stand_to_on_paws"))
                } else {
                    if (targetPose == LIE) {
                        pose = LIE
                        commands.add(AnimationAction("pose_change/stand_to_lie"))
                    } else {
                        pose = SIT
                        commands.add(AnimationAction("pose_change/stand_to_sit"))
                    }
                }
            }
            // Also reached right after the stand_to_sit step above, so a standing dog carries on
            // from sitting within the same call.
            if (pose <= SIT) {
                if (targetPose == LIE_ON_PAWS) {
                    pose = LIE_ON_PAWS
                    commands.add(AnimationAction("pose_change/sit_to_on_paws"))
                } else if (targetPose == LIE_SIDE) {
                    pose = LIE_SIDE
                    commands.add(AnimationAction("pose_change/sit_to_rest"))
                } else if (targetPose >= LIE) {
                    pose = LIE
                    commands.add(AnimationAction("pose_change/sit_to_lie"))
                }
            }
            if (pose == LIE) {
                if (targetPose >= LIE_SIDE) {
                    pose = LIE_SIDE
                    commands.add(AnimationAction("pose_change/lie_to_rest"))
                } else if (targetPose == LIE_ON_PAWS) {
                    pose = LIE_ON_PAWS
                    commands.add(AnimationAction("pose_change/lie_to_on_paws"))
                }
            }
            if (pose == LIE_SIDE) {
                if (targetPose == LIE_BACK) {
                    // This is the last possible step, so the local pose is left as it is.
                    commands.add(AnimationAction("pose_change/rest_to_back"))
                }
            }
        } else if (pose > targetPose) {
            // pose shrinks; from the back the dog first rolls onto its side
            if (pose == LIE_BACK && targetPose <= LIE_SIDE) {
                pose = LIE_SIDE
                commands.add(AnimationAction("pose_change/back_to_rest"))
            }
            if (pose == LIE_ON_PAWS) {
                if (targetPose == LIE) {
                    pose = LIE
                    commands.add(AnimationAction("pose_change/on_paws_to_lie"))
                }
            } else if (pose == LIE_SIDE) {
                if (targetPose <= LIE_ON_PAWS) {
                    pose = LIE
                    commands.add(AnimationAction("pose_change/rest_to_lie"))
                }
            }
            if (pose == LIE && targetPose == LIE_ON_PAWS) {
                pose = LIE_ON_PAWS
                commands.add(AnimationAction("pose_change/lie_to_on_paws"))
            }
            // The local pose becomes SIT even when no animation matched, for example when the dog
            // already sits; the STAND check below then queues sit_to_stand.
            if (targetPose <= SIT) {
                if (pose == LIE_ON_PAWS) {
                    commands.add(AnimationAction("pose_change/on_paws_to_sit"))
                } else if (pose == LIE_SIDE) {
                    commands.add(AnimationAction("pose_change/rest_to_sit"))
                } else if (pose == LIE) {
                    commands.add(AnimationAction("pose_change/lie_to_sit"))
                }
                pose = SIT
            }
            if (targetPose == STAND) {
                when (pose) {
                    // The else branch covers SIT and any other pose the steps above leave behind.
                    LIE_ON_PAWS -> commands.add(AnimationAction("pose_change/on_paws_to_stand"))
                    LIE -> commands.add(AnimationAction("pose_change/lie_to_stand"))
                    else -> commands.add(AnimationAction("pose_change/sit_to_stand"))
                }
            }
        }
        // Added last, so dog.pose changes only after every animation before it has run.
        commands.add(CallbackCommand {
            applyPoseChange(this, it)
        })
        // Index 0 puts the steps ahead of the commands already queued; finishing this command then
        // lets them run.
        actor.commandQueue.insertCommands(0, commands)
        finish()
    }

    private fun applyPoseChange(command: DogChangePose, script: ScriptSpineActor) {
        command.dog.pose = command.targetPose
    }

    /**
     * The cast throws if the actor's spine actor isn't a DogActor.
     */
    val dog: DogActor
        get() = actor.spineActor as DogActor
}
