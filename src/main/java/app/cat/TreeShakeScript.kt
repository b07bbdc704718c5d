/*
 * Scripts the cat climbing a tree. Depending on its direction, it either climbs up, idles a random
 * number of times and climbs down, or plays a single catch-a-bird climb. After either ending, the
 * direction flips. While idling, the cat's skeleton is attached to the tree's "cat" slot and the
 * actor is hidden; on detaching, the actor is shown at a position derived from the tree bone. A
 * tree_shake event removes the pending idle actions so the cat goes straight on to climbing down.
 */
package app.cat

import app.actor.command.ActorCommand
import app.actor.command.FinishCommand
import events.EventBus
import geom.Vector2
import landscape.spine.ActorTrackData
import rs.core.p
import util.MathUtils

class TreeShakeScript : CatScript(), EventBus.Listener {
    private lateinit var unattachedBonePos: Vector2
    private var attached = false

    private fun catAttachOffset(): Vector2 {
        val treeScale = getLandscapeContext().getTreeActor().scale
        val offset = Vector2(-2f, -1f)
        // The cat's character6 bone position plus (-2, -1), scaled by the tree actor's scale,
        // gives the attachment offset.
        return getSpineActor().getBoneLocalPosition("character6").copy().add(offset).mul(treeScale)
    }

    private fun detachedPosition(): Vector2 {
        val tree = getLandscapeContext().getTreeActor()
        val treePos = tree.getBoneWorldPosition("cat")
        val offset = Vector2(32f, 134f)
        // unattachedBonePos is recorded in buildScript; its x is mirrored by the direction sign,
        // then added to the tree's cat bone world position along with a (32, 134) offset.
        val ph = unattachedBonePos.clone()
        ph[0] *= MathUtils.directionSign(getSpineActor().getDirection())
        return treePos.plus(ph).add(offset)
    }

    override fun onEvent(e: Any) {
        handleEvent(e as EventBus.Event)
    }

    fun handleEvent(e: EventBus.Event) {
        if (isDebugEnabled() || getSpineActor().isDebugTracks()) {
            p("===" + getSpineActor().getName() + ".onEvent(" + e.type + ")")
        }
        if (e.type == "tree_shake") {
            // Removing every queued tree idle leaves scene/tree/down next, so a shake ends the
            // idle loop early.
            getCommandQueue().removeAll { isTreeIdleAction(it) }
        }
    }

    override fun releaseCat() {
        applyAttachment(false)
    }

    override fun unsubscribeEvents() {
        getActivityController().removeListener(this)
    }

    override fun subscribeEvents() {
        getActivityController().subscribe("tree_shake", this)
    }

    override fun playFallScene() {}

    override fun buildScript() {
        // Recorded before any attachment, for detachedPosition to use later.
        unattachedBonePos = getSpineActor().getBoneLocalPosition("character6")
        if (getDirection2() == 1) {
            enqueueCommand(AnimationAction("scene/tree/up"))
            val n = getTickSource().nextInt(5, 8)
            // The range 0..n is inclusive, so n 5 queues six idles.
            for (i in 0..n) {
                enqueueCommand(AnimationAction("scene/tree/idle"))
            }
            enqueueCommand(AnimationAction("scene/tree/down"))
        } else {
            enqueueCommand(AnimationAction("scene/tree/up_catch_bird"))
        }
        enqueueCommand(FinishCommand())
    }

    inner class AnimationAction(val animName: String) : ActorCommand() {
        private val actionName = "action($animName)"

        override fun describe(): String {
            return actionName
        }

        override fun execute() {
            // Each action starts its animation on track 0; up shows the actor, idle attaches and
            // down detaches.
            getTrackQueue().setAnimation(0, ActorTrackData(animName, false))
            when (animName) {
                "scene/tree/up" -> getSpineActor().setVisible(true)
                "scene/tree/idle" -> setCatAttached(true)
                "scene/tree/down" -> setCatAttached(false)
            }
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt, onFinish = {
                require(getScene().isActive())
                if (animName == "scene/tree/down" || animName == "scene/tree/up_catch_bird") {
                    // Flipping after either ending makes the next run of buildScript take the
                    // other branch.
                    setDirection2(MathUtils.flipDirection(getDirection2()))
                }
            })
        }
    }

    private fun isTreeIdleAction(it: ActorCommand): Boolean {
        return it is AnimationAction && it.animName == "scene/tree/idle"
    }

    private fun setCatAttached(attach: Boolean) {
        applyAttachment(attach)
    }

    private fun applyAttachment(attach: Boolean) {
        // Each idle action asks to attach, and this guard lets only the first one act; it also
        // makes releaseCat return at once when the cat is not attached.
        if (attach == attached) return
        attached = attach
        val treeSpine = getLandscapeContext().getTreeSpineObject() ?: throw IllegalArgumentException("Required value was null.")
        if (attach) {
            val ph = catAttachOffset()
            treeSpine.attachSkeletonToSlot(
                "cat", "cat", 0.0f, -getSpineActor().getScale() / getLandscapeContext().getContainer().scale, 0.0f, 0.0f, 0.0f, ph[0], ph[1], 0.0f, true, getSpineObject()
            )
            // While attached, the tree skeleton draws the cat, so the actor itself is hidden.
            getSpineActor().setVisible(false)
        } else {
            // A disposed actor is neither moved nor shown, but the skeleton is still removed from
            // the slot.
            if (!getSpineActor().isDisposed()) {
                getSpineActor().setWorldPositionXY(detachedPosition())
                getSpineActor().setVisible(true)
            }
            treeSpine.removeSkeletonFromSlot("cat")
        }
    }
}
