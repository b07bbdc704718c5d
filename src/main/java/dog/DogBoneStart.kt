/*
 * Starts a bone-digging scene and cuts between clips, since every blend time is 0. One in five
 * times it plays a random happy-back variant and stops there; otherwise it plays a plain or happy
 * start scene, freezes on idle/default, attaches the bone and locks the dog.
 */
package dog

import app.actor.command.SetAnimationFrame
import app.actor.command.SetAttachment
import util.AnimationScheduler
import kotlin.random.Random

class DogBoneStart : DogBase() {
    override fun getBlendTime(cur: String, next: String): Float {
        return 0f
    }

    override fun onEnterBehavior() {
        // About 20% of entries take this branch and skip the attachment and locking steps below.
        if (Random.nextFloat() < 0.2f){
            val options = arrayOf(
                "scene/digs/bone_start_happy_back",
                "scene/digs/bone_start_happy_back_lick",
                "scene/digs/bone_start_happy_back_sniff"
            )
            playScene(AnimationScheduler.pickOne(options))
            checkFinish()
            return
        }
        playScene(if (Random.nextBoolean()) "scene/digs/bone_start" else "scene/digs/bone_start_happy")
        enqueueCommand(SetAnimationFrame("idle/default").apply { setThreaded(true) })
        enqueueCommand(SetAttachment("bone_1", "bone_1"))
        // Runs after the queued commands ahead of it.
        enqueueCallback { dog ->

                this.dog.isLocked =true
                this.dog.bone = null
        }
        checkFinish()
    }
}
