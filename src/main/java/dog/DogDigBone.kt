/*
 * Ends a dig: the dog stands, loses the bone attachment, plays the end scene, and is then unlocked
 * with the bone placed in front of it.
 */
package dog

import animal.AnimalPose
import app.actor.command.SetAttachment
import math.MathUtils

class DogDigBone : DogBase() {
    override fun getBlendTime(cur: String, next: String): Float {
        return 0f
    }

    override fun onEnterBehavior() {
        playPose(AnimalPose.STAND)
        enqueueCommand(SetAttachment("bone_1", ""))
        playScene("scene/digs/bone_end")
        enqueueCallback { dog ->
                this.dog.isLocked =false
                // The bone lands 40 units along the facing direction: with a sign of -1 at worldX
                // 100, it lands at 60.
                this.dog.bone = (this.dog.BoneData(this.dog.worldX + MathUtils.directionSign(this.dog.getDirection())*40, this.dog.level))

        }

        checkFinish()
    }
}
