/*
 * Stages one of grandpa's single actions, chosen by actionIndex, as a queue of actor commands.
 * onStart places the hidden actor by navigation node 2. It then queues either one door clip, or a
 * feeding trip: a walk along a found path, two feeding commands, the same path walked back, a door
 * wait and an exit. The door commands show the actor at a fixed offset from node 2, play his clip
 * alongside the house's door clip, and hide him at node 2 when it ends. The feeding commands share
 * feedChickenPending with the scene.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.CommandRegistry
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import math.ColorMath
import math.ColorMath as ColorTransforms
import geom.ColorTransform as ColorInfo
import geom.Transform
import v6.Vector2
import geom.WorldConfig
import navigation.Navigation
import village.NewYearLandscape

class GrandpaSingleActionScene(private val actionIndex: Int) : GrandpaBaseScene("grandpa_single_action") {
    /**
     * Clips for which resolveWalkAnim answers "rotation/0" instead of the base choice; the list
     * holds the feeding and "schaman" clips as well as the door clips.
     */
    private val rotationAnims = arrayOf("mini_scene/shake_ones_fist", "feed_chicken", "schaman", "mini_scene/go_out_with_a_gun", "mini_scene/peep_out", "mini_scene/peep_out_candle")
    /**
     * Shared by every FeedChickenAction of this scene: raised on execute, cleared once that
     * feeding's points are added.
     */
    private var feedChickenPending = true

    /**
     * onStart builds commands through create() by class, so every class in actionTypes needs an
     * entry here.
     */
    private val actionFactory = CommandRegistry().apply {
        register(ShakeFistAction::class) { ShakeFistAction() }
        register(FeedChickenAction::class) { FeedChickenAction() }
        register(GunAction::class) { GunAction() }
        register(PeepOutAction::class) { PeepOutAction() }
        register(PeepOutCandleAction::class) { PeepOutCandleAction() }
    }

    override fun onSetup() {
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean) = if (rotationAnims.any { it == walkAnim }) "rotation/0" else super.resolveWalkAnim(walkAnim, reversed)

    /**
     * The four door clips start with zero blend time; every other target clip uses the base blend.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        return when (next) {
            "mini_scene/shake_ones_fist" -> 0f
            "mini_scene/go_out_with_a_gun" -> 0f
            "mini_scene/peep_out" -> 0f
            "mini_scene/peep_out_candle" -> 0f
            else -> super.getBlendTime(cur, next)
        }
    }

    override fun onStart() {
        // Node 2's first coordinate becomes world X and its second plus 2 becomes world Z; the
        // actor is hidden here.
        val nodeA = navigation.getNode(2).position
        getActor().setWorldX(nodeA.coords()[0])
        getActor().setWorldZ(nodeA.coords()[1] + 2.0f)
        getActor().setVisible(false)
        val allowedNodeId = listOf(9, 0, 1, 3)
        // Indexed by actionIndex, which must be 0 to 5 or the lookup throws; indices 1 and 2 both
        // select feeding.
        val actionTypes = arrayOf(ShakeFistAction::class, FeedChickenAction::class, FeedChickenAction::class, GunAction::class, PeepOutAction::class, PeepOutCandleAction::class)
        val actionType = actionTypes[actionIndex]
        val actionList = listOf(ShakeFistAction::class, GunAction::class, PeepOutAction::class, PeepOutCandleAction::class)
        // Door actions queue no walking, since the door command itself places, shows and hides the
        // actor.
        if (actionList.contains(actionType)) {
            addCommand(actionFactory.create(actionType))
        } else {
            val rnd = allowedNodeId.random()
            val nodeIndex = if (actionType == FeedChickenAction::class) 20 else rnd
            // Route from the node Navigation.findNodeIndex picks for actorPosition to node 20.
            val walkingRoute = navigation.findPath(Navigation.findNodeIndex(navigation, actorPosition), nodeIndex)
            enterScene()
            // Index 0 is the start node, so the walk out begins at 1.
            for (k in 1 until walkingRoute.size) {
                addCommand(MoveAction(walkingRoute[k], MoveAction.MoveMode.MOVE))
            }
            addCommand(actionFactory.create(actionType))
            // Feeding is queued twice; each execute raises feedChickenPending again, so each
            // feeding adds its own 25 points.
            if (actionType == FeedChickenAction::class) {
                addCommand(FeedChickenAction())
            }
            // Walks back from the second-to-last node to index 0, as he already stands on the
            // last; a 4-node route queues 1,2,3 out and 2,1,0 back.
            for (k in walkingRoute.size - 2 downTo 0) {
                addCommand(MoveAction(walkingRoute[k], MoveAction.MoveMode.MOVE))
            }
            addCommand(WaitDoorCommand())
            addCommand(createExitCommand())
        }
        // Queued on both branches, after every other command.
        addCommand(FinishCommand())
    }

    inner class FeedChickenAction : ActorCommand() {
        override fun describe() = name
        private val name = "feedChicken"


        /**
         * Adds 25 points once track 0 passes 15% of its duration, e.g. 0.5 s into a 3 s clip gives
         * 0.167; clearing the flag keeps it to once per execute.
         */
        override fun update(dt: Float) {
            val spine = spineActor
            val track = spine.trackEntries[0]
            if (feedChickenPending && track != null) {
                val trackProgress = track.trackTime / track.trackDuration
                if (trackProgress > 0.15f) {
                    landscapeContext.score.add(25)
                    feedChickenPending = false
                }
            }
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            // The flag lives on the scene, so it is raised again here for each feeding command.
            feedChickenPending = true
            trackQueue.play(0, "feed_chicken", false)
        }
    }

    /**
     * anim is the actor's clip on track 0; doorName is the house clip started alongside it.
     */
    abstract inner class DoorActionBase(private val anim: String, private val doorName: String) : ActorCommand() {
        override fun update(dt: Float) {
            val track = spineActor.trackEntries[0]
            // A missing or completed track ends the command, moving the actor back to node 2 at
            // ground height and hiding him.
            if (track === null || track.isComplete()) {
                val nodeA = navigation.getNode(2).position
                getActor().setWorldX(nodeA.coords()[0])
                getActor().setWorldY(0f)
                getActor().setWorldZ(nodeA.coords()[1])
                getActor().setVisible(false)
                finish()
            }
        }

        override fun execute() {
            val nodeA = navigation.getNode(2).position
            // Shown 100 units left of node 2, 25 below ground and 2 forward, on render layer 2 and
            // one pseudo-Z step above the landscape.
            getActor().setWorldX(nodeA.coords()[0] - 100f)
            getActor().setWorldY(-25f)
            getActor().setWorldZ(nodeA.coords()[1] + 2f)
            setRenderLayer(2)
            getActor().setVisible(true)
            getActor().setPseudoZ(NewYearLandscape.pseudoZ + 1f)
            // Clears the recorded name for track 0 before the clip is played on it.
            spineActor.currentAnimations[0] = ""
            trackQueue.play(0, anim, false)
            landscapeContext.getHouse().playAnimation(doorName, unitScale)
            // The house's idle animation is then set with the looping flag.
            landscapeContext.getHouse().setAnimation("idle", unitScale, true)
            // Zeroes components 0 and 2 of the motion velocity in place, leaving component 1 as it
            // was.
            val offset = motionState.velocity
            val zero = Vector2(0f)
            offset.components[0] = zero.coords()[0]
            offset.components[2] = zero.coords()[1]
        }
    }

    inner class ShakeFistAction : DoorActionBase("mini_scene/shake_ones_fist", "shake one's fist") {
        override fun describe() = name
        private val name = "fist"
    }

    inner class GunAction : DoorActionBase("mini_scene/go_out_with_a_gun", "go out with a gun") {
        override fun describe() = name
        private val name = "gun"
    }

    inner class PeepOutAction : DoorActionBase("mini_scene/peep_out", "peep_out") {
        override fun describe() = name
        private val name = "peepOut"
    }

    inner class PeepOutCandleAction : DoorActionBase("mini_scene/peep_out_candle", "peep_out_candle") {
        override fun describe() = name
        private val name = "peepOutCandle"

        /**
         * Ends like the base update but also calls hideCandle; while the clip plays, the candle
         * light is recomputed every frame.
         */
        override fun update(dt: Float) {
            val track = spineActor.trackEntries[0]
            // With no track it clears the candle and lets the base update place, hide and finish
            // the actor.
            if (track == null) {
                hideCandle()
                super.update(dt)
                return
            }
            var trackProgress: Float
            if (track.isComplete()) {
                val nodeA = navigation.getNode(2).position
                getActor().setWorldX(nodeA.coords()[0])
                getActor().setWorldY(0f)
                getActor().setWorldZ(nodeA.coords()[1])
                getActor().setVisible(false)
                hideCandle()
                finish()
            } else {
                trackProgress = track.trackTime / track.trackDuration
                // The light's alpha is the product of three factors: one over progress from 0 to
                // about 0.118, one from 1 to about 0.895, and a pulse on elapsedTime.
                var fullSaturationTime = WorldConfig.inverseLerp(trackProgress, 0f, 0.11818182f)
                fullSaturationTime *= WorldConfig.inverseLerp(trackProgress, 1f, 0.8954545f)
                fullSaturationTime *= ColorMath.pulse(elapsedTime, 30.0f, 0.25f)
                val light = ColorInfo(1.0f, 0.6f, 0.1f, fullSaturationTime)
                // Scene brightness is the weight in the mix below between the candle-tinted
                // transform and the copy kept in original.
                val brightness = ColorMath.intensity(landscapeView.getContext().lighting.color())
                val colorTransform = spineObject.requestColorTransform()
                // Kept so the lit tint can be blended back toward the plain transform by scene
                // brightness.
                val original = ColorTransforms.copy(colorTransform)
                landscapeView.getContext().updateColorTransform(colorTransform, getActor().getDistanceMeters(), "light")
                // The tint is the orange light scaled by its alpha and halved; at alpha 1 it is
                // (0.5, 0.3, 0.05).
                var tint = (Transform(light.channels()[0], light.channels()[1], light.channels()[2]) * light.channels()[3]) * 0.5f
                spineObject.setColorTransform(ColorTransforms.mix(ColorTransforms.multiply(colorTransform, ColorInfo(tint, 1.0f)), original, brightness))
                spineObject.applyColorTransform()
                // Candle and flame slots get 1.75 times the scene transform at the light's alpha;
                // the glare slot gets the light colour times 1.75 at 0.6 of that alpha.
                spineObject.setSlotColorTransform("candle", ColorTransforms.multiply(colorTransform, ColorInfo(Transform(1.75f), light.channels()[3])), true)
                spineObject.setSlotColorTransform("flame", ColorTransforms.multiply(colorTransform, ColorInfo(Transform(1.75f), light.channels()[3])), true)
                spineObject.setSlotColorTransform("fx_0003_glare_2", ColorTransforms.multiply(colorTransform, ColorInfo((Transform(light.channels()[0], light.channels()[1], light.channels()[2]) * 1.75f), light.channels()[3] * 0.6f)), true)
            }
        }
    }

    /** Takes the candle's light off grandpa: his colour and the candle's slots back to plain. */
    private fun hideCandle() {
        spineObject.setColorTransform(null)
        // These are the three slots tinted in PeepOutCandleAction.update, each reset to
        // ColorMath.make(1f).
        for (slot in arrayOf("candle", "flame", "fx_0003_glare_2")) spineObject.setSlotColorTransform(slot, ColorMath.make(1f), true)
        spineObject.applyColorTransform()
    }

    companion object {
    }

}
