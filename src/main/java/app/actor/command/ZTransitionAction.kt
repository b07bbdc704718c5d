/*
 * Plays a one-shot animation while moving the actor so that a named bone stays anchored over the
 * start point, turning the bone's vertical travel into a change of world depth. execute starts the
 * animation and works out the destination depth from zValue, a node, or in static mode from the
 * bone's final pose. It then derives scaleRatio and installs pre- and post-update hooks that pin
 * and counter-scale the root bone while recording bonePos. update repositions the actor from
 * startPos and bonePos each frame until the track completes, and finish flushes the pre-update
 * hook once, then clears both hook lists.
 */
package app.actor.command

import geom.Transform
import geom.Vector2
import landscape.spine.ActorTrackData
import util.MathUtils
import kotlin.math.abs

/**
 * The secondary constructor turns on staticMode with zValue 0, which execute replaces with a depth
 * computed from the bone.
 */
class ZTransitionAction(
    var animName: String,
    private val boneName: String,
    private var zValue: Float,
    private val flip: Boolean = false,
    private val staticMode: Boolean = false
) : ActorCommand() {
    constructor(animName: String, boneName: String, flip: Boolean) : this(animName, boneName, 0f, flip, true)

    companion object

    /**
     * Ratio of world vertical travel to bone vertical offset, set once in execute and applied to
     * bonePos in update.
     */
    private var scaleRatio = 0f
    private var startPos = Vector2()
    /**
     * Bone world position captured by the post-update hook; update reads it on the next frame.
     */
    private var bonePos = Vector2()
    private var nodeIndex = -1
    /**
     * Negated facing sign, used as the root bone's x scale by both hooks and to mirror offsets in
     * update.
     */
    private var directionSign = 1f

    /**
     * Dispatching onPreUpdate once more leaves the root at the origin with scale (directionSign,
     * 1) before the hooks go; removeAll also drops any listeners other code added.
     */
    override fun finish() {
        if (!actor.spineActor.isDisposed) {
            actor.spineObject.onPreUpdate.dispatch(actor.spineObject)
        }
        actor.spineObject.onPostUpdate.removeAll()
        actor.spineObject.onPreUpdate.removeAll()
        super.finish()
    }

    override fun describe(): String = if (nodeIndex == -1) {
        if (staticMode) {
            "zTransition($animName, bone=$boneName, staticMode=true, flip=$flip)"
        } else {
            "zTransition($animName, bone=$boneName, z=$zValue, flip=$flip)"
        }
    } else {
        "zTransition($animName, bone=$boneName, node=$nodeIndex, flip=$flip)"
    }

    override fun update(dt: Float) {
        val trackEntry = checkNotNull(actor.spineActor.trackEntries[0])
        val finished = trackEntry.isComplete
        if (finished) {
            actor.spineActor.resetFrameOffset()
            // For flips, direction2 reverses and velocity restarts as walkSpeed in the new
            // direction, with y and z zeroed.
            if (flip) {
                actor.direction2 = MathUtils.flipDirection(actor.direction2)
                val velocity = actor.motionState.velocity
                velocity.values()[0] = 0f
                velocity.values()[1] = 0f
                velocity.values()[2] = 0f
                actor.motionState.velocity.values()[0] = actor.walkSpeed * MathUtils.directionSign(actor.direction2) / actor.motionState.scale
            }
            finish()
            return
        }
        val actor = actor.spineActor

        // Bone offset scaled by the actor, x mirrored by direction, then scaled by scaleRatio into
        // world units.
        val dz = bonePos.scale(actor.scale)
            .multiply(Vector2(MathUtils.directionSign(actor.direction).toFloat(), 1f))
            .scale(scaleRatio)
        if (staticMode) {
            // The world y uses dz's y, while the probe below uses its negation.
            val position = Transform(startPos.data()[0] - dz.data()[0] * directionSign, dz.data()[1], startPos.data()[1])
            // Iteratively correct the position so that the bone stays over the start point
            for (i in 0 until 16) {
                val imagePos = this.actor.worldToImageSpace(position)
                this.actor.landscapeActor.setWorldPosition(this.actor.toWorldSpace(imagePos))
                val bonePosition = Transform(
                    this.actor.landscapeActor.worldX + dz.data()[0] * directionSign,
                    -dz.data()[1],
                    this.actor.landscapeActor.worldZ
                )
                val boneImagePos = this.actor.worldToImageSpace(bonePosition)
                val boneWorldPos = this.actor.toWorldSpace(boneImagePos)
                val d = Vector2(boneWorldPos.values()[0], boneWorldPos.values()[2]).subtract(startPos)
                position.values()[0] = position.values()[0] - d.data()[0]
                position.values()[2] = position.values()[2] - d.data()[1]
            }
        } else {
            // Without staticMode a single projection is used and no correction is applied.
            val position = Transform(startPos.data()[0] - dz.data()[0] * directionSign, dz.data()[1], startPos.data()[1])
            val imagePos = this.actor.worldToImageSpace(position)
            this.actor.landscapeActor.setWorldPosition(this.actor.toWorldSpace(imagePos))
        }
    }

    override fun execute() {
        val actor = actor.spineActor
        require(actor.isSpawned()) { "Actor ${actor.name} is not spawned" }
        val sceneActor = this.actor
        require(sceneActor.spineObject.state.hasAnimation(animName)) { "Actor ${actor.name} has no animation $animName" }

        sceneActor.landscapeActor.setVisible(true)

        // The animation is set non-looping so isComplete can end the command; startPos is taken
        // after it starts.
        val trackEntry = checkNotNull(sceneActor.trackQueue.setAnimation(0, ActorTrackData(animName, false)))
        startPos = sceneActor.landscapeActor.worldPositionXZ
        val startImagePos = sceneActor.toImageSpace(startPos)
        if (staticMode) {
            // The bone pose at the track's end gives the offset; zValue becomes the world z of
            // startPos minus that offset.
            val bonePosition = sceneActor.spineObject.getBonePosition(boneName, trackEntry.trackDuration)
            val actorScale = sceneActor.landscapeActor.scale
            val boneOffset = bonePosition.scale(actor.scale)
                .multiply(Vector2(MathUtils.directionSign(actor.direction).toFloat(), 1f))
                .scale(1f / actorScale)
            zValue = sceneActor.toWorldSpace(
                sceneActor.worldToImageSpace(
                    Transform(
                        startPos.data()[0] - boneOffset.data()[0], boneOffset.data()[1], startPos.data()[1])
                )
            ).values()[2]
        }
        // With nodeIndex at -1 the target is the point (0, zValue); otherwise it is the node's
        // position.
        val dstImagePos = if (nodeIndex == -1) {
            sceneActor.toImageSpace(Vector2(0f, zValue))
        } else {
            sceneActor.toImageSpace(sceneActor.navigation.getNode(nodeIndex).position)
        }
        val bonePosition = sceneActor.spineObject.getBonePosition(boneName, trackEntry.trackDuration)
        // The bone's y is the divisor for scaleRatio below, so a zero value is rejected.
        check(abs(bonePosition.data()[1]) > 1e-6f) { "inspect the \"$boneName\" bone position: $bonePosition" }
        val startWorldSpace = sceneActor.toWorldSpaceAtHeight(startImagePos, sceneActor.landscapeActor.worldZ)
        val dstWorldSpace = sceneActor.toWorldSpaceAtHeight(dstImagePos, sceneActor.landscapeActor.worldZ)
        // Example: destination world y 50 minus start y 20 is 30; with landscape scale 2 and bone
        // y 15 the denominator is 30, so scaleRatio is 1.
        scaleRatio = (dstWorldSpace.values()[1] - startWorldSpace.values()[1]) / (sceneActor.landscapeActor.scale * bonePosition.data()[1])
        check(!scaleRatio.isInfinite() && !scaleRatio.isNaN())
        directionSign = -MathUtils.directionSign(actor.facing).toFloat()
        // Before each update the root is reset to the origin, mirrored by directionSign.
        sceneActor.spineObject.onPreUpdate.add {
            val bone = checkNotNull(this.actor.spineObject.skeleton.findBone("root"))
            bone.scaleX = directionSign
            bone.scaleY = 1f
            this.actor.spineObject.setBonePosition("root", Vector2())
        }
        // After each update the bone's world position is saved, and the root is scaled by the
        // inverse of the bone's scale and moved to the equally scaled position.
        sceneActor.spineObject.onPostUpdate.add {
            val bone = checkNotNull(this.actor.spineObject.skeleton.findBone(boneName))
            val itScale = 1f / bone.scale
            bonePos = Vector2(bone.worldX, bone.worldY)
            val rootBone = checkNotNull(this.actor.spineObject.skeleton.findBone("root"))
            rootBone.scaleX = directionSign * itScale
            rootBone.scaleY = itScale
            this.actor.spineObject.setBonePosition("root", bonePos.copy().scale(itScale))
        }
    }
}
