/*
 * Scripts grandpa chopping wood. onStart queues the whole run at once: the walk to node 35, a
 * seeded random series of chops, fails, idles and sweats, collecting the firewood, and the walk
 * home via node 2. Every animation goes through ChopAnimationState, which getTrackQueue returns,
 * and it recolours the head slots each time an animation is set. Chop actions attach a listener
 * that plays their sound, and a "rain" event strips queued animation commands. onFinish
 * unregisters the listener and clears the firewood from his hand.
 */
package app.scene

import landscape.spine.ActorTrackData
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import events.EventBus
import geom.Vector2
import math.ColorMath
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import landscape.spine.SpineActor
import util.SeedSource
import village.SpineAnimationPlayer
import village.ScriptSpineActor
import village.walk.ActorHelper
import kotlin.math.sqrt
import kotlin.random.Random

class GrandpaWoodcutterScene : GrandpaBaseScene("grandpa_woodcutter"), EventBus.EventListener {
    
    /**
     * Created with the scene and returned by getTrackQueue, so every play call here passes through
     * its setAnimation.
     */
    private val chopListener = ChopAnimationState(this)

    inner class ChopWoodAction(private val animName: String, private val soundName: String) : AnimationAction(animName) {
        // Runs as the track listener set in execute; it loads this action's own sound and updates
        // its stereo.
        private fun playChopSound(state: SpineAnimationState, trackIndex: Int, entry: SpineTrackEntry, type: String) {
            // The sound plays only for "snd" events of type 5 (a named event), so other events
            // stay silent.
            if (trackIndex == 5 && type == "snd") {
                val sound = getController().loadVillageSound(soundName)
                getController().updateStereo(sound)
            }
        }

        override fun execute() {
            // Plays once on track 0 and attaches the sound listener; a null track gets no
            // listener.
            val track = getTrackQueue().play(0, animName, false)
            track?.setListener { s, i, e, n -> playChopSound(s, i, e, n) }
        }
    }

    inner class CollectFirewoodAction : ActorCommand() {
        private val actionName = "collect"
        override fun describe() = actionName

        override fun execute() {
            getTrackQueue().play(0, "woodcutter/choop_wood_collect", false)
        }

        override fun update(dt: Float) {
            // The callback hangs the firewood on his hand with an offset of (-10, -91); onFinish
            // clears it by name.
            simpleStateUpdateWaitTrack(0, dt) { collectFirewood() }
        }

        private fun collectFirewood() {
            getGrandpaActor().attachItemToHand2(0, 2, "firewood", null, 0.0f, 1.0f, Vector2(0.0f), Vector2(-10.0f, -91.0f), 0.5f)
        }
    }

    override fun getTrackQueue() = chopListener

    override fun onPrepare() {
        super.onPrepare()
        // A hidden firewood skeleton built from the grandpa asset; when loading completes it is
        // added to the landscape container.
        val firewood = SpineActor(getLandscapeView()).apply {
            isVisible = false
            name = "firewood"
            assetName = "grandpa"
            skinName = "grandpa"
            attachmentNames = arrayOf("firewood.skel")
            pendingAnimation = "animation"
            scale = 1.0f
            loadAndRun {
                attachFirewood(this, it)
            }
        }
    }

    private fun attachFirewood(firewood: SpineActor, mat: SpineActor) {
        // Loading can finish after the landscape context is disposed; in that case the actor is
        // not added.
        if (!getLandscapeContext().isDisposed) {
            getLandscapeContext().getContainer().addChild(firewood)
        }
    }

    private fun isRainDisruptable(command: ActorCommand): Boolean {
        return command is AnimationAction || command is ChopWoodAction
    }

    fun onRainEvent(event: EventBus.Event) {
        if (event.getName() == "rain") {
            // Drops every queued command that matches isRainDisruptable; the rest of the queue
            // keeps its order.
            getCommandQueue().removeIf { isRainDisruptable(it) }
        }
    }

    override fun resolveWalkAnim(animName: String, reversed: Boolean): String? {
        // The chop finish and collect animations map to the "rotation/0" walk animation; all
        // others use the base rule.
        return if (animName == "woodcutter/choop_wood_finish" || animName == "woodcutter/choop_wood_collect") {
            "rotation/0"
        } else {
            super.resolveWalkAnim(animName, reversed)
        }
    }

    override fun onStart() {
        val node = getNavigation().getNode(2)
        val pos = node.getPosition()
        // The landscape actor is placed hidden at node 2, 2 units further in z.
        getLandscapeActor().setWorldX(pos.toArray()[0])
        getLandscapeActor().setWorldZ(pos.toArray()[1] + 2.0f)
        getLandscapeActor().setVisible(false)

        // Flag 1 places him at node 35 at once; otherwise he enters, may stretch, and animates to
        // node 35.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(35, Vector2())
        } else {
            enterScene()
            if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
                enqueueCommand(StretchAction())
            }
            enqueueCommand(AnimateCommand(35))
        }

        enqueueCommand(AnimationAction("woodcutter/choop_wood_start"))
        
        // Seeded, so the same seed always gives the same chop sequence.
        val poseRandom = Random(SeedSource.seed())
        // Energy scales the count, with a floor of 8: energy 1 gives 18, while energy 0.3 gives
        // 5.4, truncated to 5 and raised to 8.
        val chopCount = (grandpaPose.energy() * 18).toInt().coerceAtLeast(8)

        var i = 0
        while (i < chopCount) {
            // Values 0 to 4: 0 and 1 are fails (2 in 5), and 2 to 4 are clean chops (3 in 5).
            val actionType = poseRandom.nextInt(0, 5)
            when (actionType) {
                0 -> enqueueCommand(ChopWoodAction("woodcutter/choop_wood_fail", "chop_fail.ogg"))
                1 -> enqueueCommand(ChopWoodAction("woodcutter/choop_wood_fail_2", "chop_fail.ogg"))
                else -> {
                    enqueueCommand(ChopWoodAction("woodcutter/choop_wood", "chop.ogg"))
                    // Home mood 1 always idles after a clean chop, mood 2 about one time in three,
                    // and any other mood never.
                    if (grandpaPose.getHomeMood() == 1 || (grandpaPose.getHomeMood() == 2 && poseRandom.nextFloat() < 0.33f)) {
                        enqueueCommand(AnimationAction("woodcutter/choop_wood_idle"))
                    }
                }
            }
            
            // Sweat chance per loop is sqrt(1 - energy) × 0.5; for example energy 0.75 gives 0.5 ×
            // 0.5 = 0.25.
            val mood = sqrt(1.0f - grandpaPose.energy())
            if (poseRandom.nextFloat() < mood * 0.5f) {
                enqueueCommand(AnimationAction("woodcutter/choop_sweat"))
            }
            i++
        }

        enqueueCommand(AnimationAction("woodcutter/choop_wood_finish"))
        enqueueCommand(CollectFirewoodAction())
        
        // Return trip: node 2, door wait, exit, finish.
        enqueueCommand(ActorHelper.NodeCommand(2))
        enqueueCommand(AnimateCommand(2))
        enqueueCommand(MoveAction(2, MoveAction.MoveMode.MOVE))
        enqueueCommand(WaitDoorCommand())
        enqueueCommand(createExitCommand())
        enqueueCommand(FinishCommand())
        
        // Registered only after the queue is built; onFinish unregisters it.
        getActivityController().register("rain", this)
    }

    override fun onFinish() {
        super.onFinish()
        getActivityController().unregister(this)
        getGrandpaActor().clearItem("firewood")
    }

    override fun onEvent(event: Any) {
        // Any payload that is not an EventBus.Event throws ClassCastException.
        onRainEvent(event as EventBus.Event)
    }

    override fun onReset() {
        // No-op
    }

    companion object {}

    inner class ChopAnimationState(script: ScriptSpineActor) : SpineAnimationPlayer(script) {
        override fun setAnimation(trackIndex: Int, trackData: ActorTrackData): SpineTrackEntry? {
            val track = super.setAnimation(trackIndex, trackData)
            // The head slots get ColorMath.make(1) only when the track is the actor's base name
            // followed by "/0"; every other animation gets make(-1) on all of them.
            val magicAmount = if (trackData.name == "${getSpineActor().getBaseName()}/0") 1.0f else -1.0f
            val hatSlots = GrandpaBaseScene.getHeadSlots()
            hatSlots.forEach { slot ->
                getSpineObject().setSlotColorTransform(slot, ColorMath.make(magicAmount))
            }
            return track
        }
    }
}
