/*
 * Runs a scene in which grandpa digs at one of two navigation nodes, then finishes by finding a
 * chest, digging a deep hole or leaving. onPrepare creates the chest, shovel and oil-jet spine
 * actors. onStart picks the dig node, places grandpa there or queues his walk to it, and registers
 * for rain. onReset queues the next batch of commands, which is chosen from rain, elapsed time,
 * the random stage and the current animation. The inner ActorCommand classes play animations on
 * track 0 and share scene state: targetPos, lastPos, raining, fadingOut and the item flags, whose
 * setters attach or clear grandpa's items only when a flag changes.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.DelayCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.StopMove
import app.actor.command.WaitDoorCommand
import events.EventBus
import geometry.Vector2
import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import village.walk.ActorHelper
import kotlin.math.abs
import kotlin.math.roundToInt
import math.MathUtils
import kotlin.math.sqrt

class GrandpaDiggingScene :
    GrandpaBaseScene("grandpa_digging"),
    EventBus.EventListener {
    /**
     * Drawn once per scene as 0 or 1, matching the two branches of the stage switch in onReset.
     * Stage 0 keeps digging line after line; stage 1 digs one short line, then a deep hole, then
     * leaves.
     */
    private val stage = tickSource.nextInt(2)
    /**
     * Starts as the dig node's position from onStart. Each Digs.execute then overwrites it with
     * the actor's position, so Digs.update measures distance from the start of the current
     * command.
     */
    private var targetPos = Vector2(0f, 0f)
    /**
     * Written only by BeginLine. onReset compares grandpa's current worldX with it to decide
     * whether the current digging line has run far enough to move to another work position.
     */
    private var lastPos = Vector2(0f, 0f)
    /**
     * Set only by onEvent and never cleared. Once it is true, a running Digs finishes and the next
     * onReset queues the finishing sequence.
     */
    private var raining = false
    /**
     * Turned on when DigDeep's track completes. From then on, update lowers the oil jet's alpha
     * every frame.
     */
    private var fadingOut = false
    /**
     * Node id chosen in onStart, either 36 or 20. The exit sequences pass it to MoveAction.
     */
    private var digType = 0
    /**
     * Grandpa's digging animations. resolveWalkAnim checks membership in this list to choose the
     * turning animation.
     */
    private val animations =
        arrayOf(
            "diging/dig",
            "diging/dig_start2",
            "diging/dig_treasure",
            "diging/dig_finish2",
            "diging/rotation",
            "diging/dig_sweat",
            "diging/dig_hole",
            "diging/throw_out_oil",
            "diging/throw_out_shovel",
            "diging/throw_out_treasure",
            "diging/climb_out",
            "diging/climb_out_shovel",
            "diging/climb_out_treasure",
            "diging/hole_shovel",
            "diging/hole_treasure",
            "mini_scene/scratch_head",
            "mini_scene/forgot_something",
        )
    private val spineAnimations =
        arrayOf(
            "dig_hole",
            "idle",
            "oil_jet",
        )
    /**
     * Assigned in onPrepare and disposed in onFinish. It is null before onPrepare runs, so every
     * use checks it first.
     */
    private var oilJetActor: SpineActor? = null
    /**
     * Reads through oilJetActor on each access, so it is null whenever that actor is.
     */
    @get:JvmName("oilJetSpineObject")
    private val spineObject: SpineObject?
        get() = oilJetActor?.spineObject
    /**
     * These flags mirror whether the item is attached to grandpa. Both shovel flags clear the same
     * "shovel" item, so hiding either one removes it.
     */
    private var shovelShown = false
    private var shovelOnTop = false
    private var chestShown = false

    /**
     * Queues a detour before digging: an optional stretch, then AnimateCommand(3) for node 20 or
     * AnimateCommand(34) otherwise, the forgot_something animation, AnimateCommand(2), a door
     * wait, the exit and a 1000 ms delay.
     */
    private fun queueIntro(digType: Int) {
        // The stretch is queued only when the pose asks for it and the grandpa actor has no side.
        if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
            this.enqueueCommand(StretchAction())
        }
        if (digType == 20) {
            this.enqueueCommand(AnimateCommand(3))
        } else {
            this.enqueueCommand(AnimateCommand(34))
        }
        this.enqueueCommand(StopMove())
        this.enqueueCommand(PlayAnimation("mini_scene/forgot_something"))
        this.enqueueCommand(AnimateCommand(2))
        this.enqueueCommand(WaitDoorCommand())
        this.enqueueCommand(createExitCommand())
        this.enqueueCommand(DelayCommand(1000L))
    }

    /**
     * Queues the next batch of commands for the scene. Every branch either ends with FinishCommand
     * or ends with a digging command.
     */
    override fun onReset() {
        // True only when the first current animation is the looping dig. This means grandpa is
        // already mid-line rather than just arriving at the dig site.
        val contains = listOf("diging/dig").contains(spineActor.currentAnimations[0])
        // Rain or elapsedTime above 180 ends the scene. Grandpa plays the finish animation, the
        // shovel is attached again, and he moves back to the dig node and leaves.
        if (raining || elapsedTime > 180f) {
            this.enqueueCommand(PlayAnimation("diging/dig_finish2"))
            this.enqueueCommand(ShowSpade(true))
            this.enqueueCommand(MoveAction(digType, MoveAction.MoveMode.MOVE))
            this.enqueueCommand(AnimateCommand(2))
            this.enqueueCommand(WaitDoorCommand())
            this.enqueueCommand(createExitCommand())
            this.enqueueCommand(FinishCommand())
        } else {
            when (stage) {
                0 -> {
                    if (contains) {
                        // A roll of 0 out of 5 results in finding a chest and leaving the scene.
                        val roll = tickSource.nextInt(5)
                        if (roll == 0) {
                            this.enqueueCommand(Treasure())
                            this.enqueueCommand(MoveAction(digType, MoveAction.MoveMode.MOVE))
                            this.enqueueCommand(AnimateCommand(2))
                            this.enqueueCommand(WaitDoorCommand())
                            this.enqueueCommand(createExitCommand())
                            this.enqueueCommand(FinishCommand())
                        } else {
                            // Sweat chance is sqrt(1 - freshness). For example, freshness 0.75
                            // gives t = 0.25 and a chance of 0.5. A negative t gives NaN, and
                            // comparing against NaN is false, so grandpa does not sweat.
                            val t = 1f - grandpaPose.freshness()
                            val sweat = tickSource.nextFloat() < sqrt(t.toDouble()).toFloat()
                            // Horizontal distance travelled since the last BeginLine.
                            val dx = spineActor.worldX - lastPos.coords()[0]
                            // More than 125 to the right: walk to work position 1 and begin a new
                            // 10-unit line. For example, lastPos x 100 and worldX 240 give dx 140,
                            // which takes this branch.
                            if ((dx > 0f) && (abs(dx) > 125f)) {
                                if (sweat) {
                                    this.enqueueCommand(PlayAnimation("diging/dig_sweat"))
                                }
                                val workPos = 1
                                this.enqueueCommand(ActorHelper.WalkTo(workPos))
                                this.enqueueCommand(BeginLine())
                                this.enqueueCommand(
                                    Digs(
                                        10,
                                    ),
                                )
                            } else if ((dx < 0f) && (abs(dx) > 125f)) {
                                if (sweat) {
                                    this.enqueueCommand(PlayAnimation("diging/dig_sweat"))
                                }
                                val workPos = 2
                                this.enqueueCommand(ActorHelper.WalkTo(workPos))
                                this.enqueueCommand(BeginLine())
                                this.enqueueCommand(
                                    Digs(
                                        10,
                                    ),
                                )
                            } else if (sweat) {
                                this.enqueueCommand(
                                    Digs(
                                        75,
                                    ),
                                )
                                this.enqueueCommand(PlayAnimation("diging/dig_sweat"))
                                this.enqueueCommand(
                                    Digs(
                                        65,
                                    ),
                                )
                            } else {
                                this.enqueueCommand(
                                    Digs(
                                        140,
                                    ),
                                )
                            }
                        }
                    } else {
                        // Grandpa is not mid-dig yet: detach the shovel item, play the start
                        // animation and open a first 10-unit line.
                        this.enqueueCommand(ShowSpade(false))
                        this.enqueueCommand(PlayAnimation("diging/dig_start2"))
                        this.enqueueCommand(BeginLine())
                        this.enqueueCommand(
                            Digs(10),
                        )
                    }
                }
                // The start is the same as the first-entry case above. It is followed by one deep
                // hole and the exit.
                1 -> {
                    this.enqueueCommand(ShowSpade(false))
                    this.enqueueCommand(PlayAnimation("diging/dig_start2"))
                    this.enqueueCommand(BeginLine())
                    this.enqueueCommand(
                        Digs(10),
                    )
                    // Selects DigDeep's ending: 3 shovel, 2 treasure, 1 oil, 0 plain climb-out.
                    val digDeep = tickSource.nextInt(4)
                    this.enqueueCommand(DigDeep(digDeep))
                    this.enqueueCommand(MoveAction(digType, MoveAction.MoveMode.MOVE))
                    this.enqueueCommand(AnimateCommand(2))
                    this.enqueueCommand(WaitDoorCommand())
                    this.enqueueCommand(createExitCommand())
                    this.enqueueCommand(FinishCommand())
                }
            }
        }
    }

    /**
     * Marks the start of a digging line for onReset's distance check and finishes at once.
     */
    inner class BeginLine : ActorCommand() {
        private val describe: String = "beginLine"

        override fun describe(): String = describe

        override fun execute() {
            lastPos = actorPosition
            finish()
        }
    }

    inner class Treasure : ActorCommand() {
        private val describe: String = "treasure"

        override fun describe(): String = describe

        /**
         * Plays dig_treasure once. The update hands the chest attachment to
         * simpleStateUpdateWaitTrack for track 0.
         */
        override fun execute() {
            trackQueue.play(
                0,
                "diging/dig_treasure",
                false,
            )
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt) {
                setChestShown(true)
            }
        }
    }

    /**
     * Plays dig_hole on grandpa and on the oil jet together. When dig_hole completes, it chains
     * the ending animations chosen by depth.
     */
    inner class DigDeep(
        private val depth: Int,
    ) : ActorCommand() {
        private val describe: String = "digDeep"

        override fun describe(): String = describe

        override fun execute() {
            val oilJet = oilJetActor
            val entry =
                trackQueue.play(
                    0,
                    "diging/dig_hole",
                    false,
                )
            attachEntryListener(entry)
            if (oilJet != null) {
                val ownerDir = spineActor.direction
                // The oil jet is turned to face the same way as grandpa.
                oilJet.direction = ownerDir
            }

            if (spineObject != null) {
                // With zero default mix, the oil jet switches to dig_hole without blending.
                spineObject?.defaultMix = 0f
                spineObject?.setAnimation(0, "dig_hole", false)
            }
            when (depth) {
                // Shovel ending: throw out, climb out, then the hole pose. Only the first and
                // third entries get the sound listener.
                3 ->
                    if (entry != null) {
                        entry.runOnComplete {
                            attachEntryListener(
                                trackQueue.play(
                                    0,
                                    "diging/throw_out_shovel",
                                    false,
                                ),
                            )
                            trackQueue.play(
                                0,
                                "diging/climb_out_shovel",
                                false,
                                true,
                            )
                            attachEntryListener(
                                trackQueue.play(0, "diging/hole_shovel", false, true),
                            )
                        }
                    }
                // Treasure ending: none of these entries forward sound events. The shovel is
                // detached here, and DigDeep.update attaches the chest later.
                2 ->
                    if (entry != null) {
                        entry.runOnComplete {
                            attachEntryListener(
                                trackQueue.play(
                                    0,
                                    "diging/throw_out_treasure",
                                    false,
                                ),
                            )
                            trackQueue.play(
                                0,
                                "diging/climb_out_treasure",
                                false,
                                true,
                            )
                            trackQueue.play(
                                0,
                                "diging/hole_treasure",
                                false,
                                true,
                            )
                            setShovelShown(false)
                        }
                    }
                // Oil ending: grandpa scratches his head while the oil jet switches to its oil_jet
                // animation.
                1 ->
                    if (entry != null) {
                        entry.runOnComplete {
                            trackQueue.play(0, "diging/throw_out_oil", false)
                            trackQueue.play(
                                0,
                                "mini_scene/scratch_head",
                                false,
                                true,
                            )
                            if (spineObject != null) {
                                spineObject?.setAnimation(0, "oil_jet", false)
                            }
                            setShovelShown(false)
                        }
                    }
                0 ->
                    if (entry != null) {
                        entry.runOnComplete {
                            trackQueue.play(
                                0,
                                "diging/climb_out",
                                false,
                            )
                            setShovelShown(false)
                        }
                    }
            }
        }

        /**
         * Runs every frame. It keeps the oil jet visible and pinned to grandpa, 4 units higher in
         * y and at the same z.
         */
        override fun update(dt: Float) {
            val oilJet = oilJetActor
            if (oilJet != null) {
                oilJet.visible = true
            }
            if (oilJet != null) {
                oilJet.worldX = spineActor.worldX
            }
            if (oilJet != null) {
                oilJet.worldY = spineActor.worldY + 4f
            }
            if (oilJet != null) {
                val worldZ = spineActor.worldZ
                oilJet.worldZ = worldZ
            }
            val depth = this.depth
            // This block fades out the oil jet. It attaches the chest for depth 2, or the shovel
            // in both attachment modes for depth 3.
            simpleStateUpdateWaitTrack(0, dt) {
                fadingOut = true
                when (depth) {
                    2 -> setChestShown(true)
                    3 -> {
                        setShovelShown(true)
                        setShovelOnTop(true)
                    }
                }
            }
        }
    }

    /**
     * Loops the dig animation and pushes grandpa along his facing direction until he is
     * maxDistance away horizontally, or until rain or the time limit ends the scene.
     */
    inner class Digs(
        private val maxDistance: Int,
    ) : ActorCommand() {
        private val describe: String = "digs($maxDistance)"

        override fun describe(): String = describe

        override fun execute() {
            targetPos = actorPosition
            val entry =
                trackQueue.play(
                    0,
                    "diging/dig",
                    true,
                )
            attachEntryListener(entry)
        }

        override fun update(dt: Float) {
            // Velocity is speed times the direction sign. The speed comes from the speedCalculator
            // set in onStart and is nonzero only during the push window. Acceleration is 6 while
            // grandpa stands still and the motion state's rate once he moves.
            val dir = MathUtils.directionSign(direction2)
            val speed = spineActor.currentSpeed
            var acceleration = 6f
            if (speed > 0) {
                acceleration = motionState.getRate()
            }
            motionState.moveTo(Vector2(speed * dir, 0f), acceleration, dt)
            // For example, a start x of 200 and a current x of 275 give a distance of 75, which
            // finishes Digs(75).
            val distance = abs(spineActor.worldX - targetPos.coords()[0])
            if (raining || elapsedTime > 180f || (distance >= maxDistance)) {
                finish()
            }
        }
    }

    /**
     * Plays one non-looping animation on track 0. The update waits on that track through
     * simpleStateUpdateWaitTrack.
     */
    inner class PlayAnimation(
        private var animName: String,
    ) : ActorCommand() {
        private var describe = "action($animName)"

        override fun describe(): String = describe

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            trackQueue.play(
                0,
                animName,
                false,
            )
        }
    }

    /**
     * Sets shovel visibility immediately and finishes in the same step.
     */
    inner class ShowSpade(
        private var visible: Boolean,
    ) : ActorCommand() {
        private val describe = "showSpade($visible)"

        override fun describe(): String = describe

        override fun execute() {
            setShovelShown(visible)
            finish()
        }
    }

    /**
     * Picks the dig node, then either places grandpa directly or queues his entrance and walk to
     * the site. It also registers for rain.
     */
    override fun onStart() {
        getGrandpaActor().isFacingBack = true
        // The actor only moves forward during the push phase of the dig cycle
        spineActor.speedCalculator = { name, _ ->
            val stateEntry = checkNotNull(spineActor.spineObject.state.getCurrent(0))
            val normalTime = stateEntry.trackTime / stateEntry.trackDuration % 1f
            if (name == "diging/dig") {
                // Normalized time wraps with % 1, so each loop of the dig gets the same window,
                // between about 0.596 and 0.851 of the cycle. Inside that window, speed is
                // walkDistance * 0.4; for example, walkDistance 100 gives 40. Other animations get
                // NaN.
                if ((0.59574467f <= normalTime) && (normalTime <= 0.85106385f)) spineActor.walkDistance * 0.4f else 0f
            } else {
                Float.NaN
            }
        }
        var offset = Vector2(0f)
        // Either node 36 or node 20, chosen at random.
        digType = listOf(36, 20).random()
        if (digType == 20) {
            // For node 20, offset is 0.99 of the vector from node 3 to node 20. For example, node
            // 20 at (500, 0) and node 3 at (300, 0) give (198, 0).
            offset = navigation.getNode(digType).position.sub(navigation.getNode(3).position).scale(0.99f)
            targetPos = navigation.getNode(digType).position.shift(offset)
        } else {
            targetPos = navigation.getNode(digType).position
        }
        // With flag 1, grandpa is set at the site at once, facing direction 2 for node 20, and no
        // entrance commands are queued.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(digType, offset)
            if (digType == 20) {
                setDirection2(2)
            }
        } else {
            // A roll of 0 out of 5 adds the forgot-something detour before the shovel is attached.
            val roll = tickSource.nextInt(5)
            if (roll == 0) {
                enterScene()
                queueIntro(digType)
                this.enqueueCommand(ShowSpade(true))
                enterScene()
            } else {
                this.enqueueCommand(ShowSpade(true))
                enterScene()
            }
            if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) this.enqueueCommand(StretchAction())
            // Node 20 is reached with MOVE_OFFSET using the same offset. Node 36 is reached
            // through AnimateCommand with the node id itself.
            if (digType == 20) {
                this.enqueueCommand(AnimateCommand(3))
                val moveCommand = MoveAction(digType, MoveAction.MoveMode.MOVE_OFFSET)
                moveCommand.offset = offset
                this.enqueueCommand(moveCommand)
            } else {
                this.enqueueCommand(AnimateCommand(digType))
            }
            this.enqueueCommand(StopMove())
        }
        // Paired with removeListener in onFinish.
        activityController.addListener("rain", this)
    }

    /**
     * Releases the oil jet, both items grandpa may carry and the rain listener.
     */
    override fun onFinish() {
        super.onFinish()
        oilJetActor?.dispose()
        getGrandpaActor().clearItem("chest")
        getGrandpaActor().clearItem("shovel")
        activityController.removeListener(this)
    }

    /**
     * The alpha drops by 1/9 per second of dt, which is in milliseconds, so a full fade from 1
     * takes 9 s. For example, dt 16 removes about 0.0018.
     */
    override fun update(dt: Long) {
        super.update(dt)
        val spineObject = spineObject
        if (fadingOut && spineObject != null) {
            val seconds = dt / 1000f
            spineObject.alpha = spineObject.alpha - seconds / 9f
        }
    }

    /**
     * Creates the chest, shovel and oil-jet spine actors. Only the oil jet takes grandpa's scale
     * and is kept in a field.
     */
    override fun onPrepare() {
        super.onPrepare()
        createSpineActor(
            "chest",
            "animation",
            1f,
        )
        createSpineActor(
            "shovel",
            "animation",
            1f,
        )
        val oilJet =
            createSpineActor(
                "diging_add",
                "oil_jet",
                spineActor.scale,
            )
        oilJet.setFacing(1)
        oilJetActor = oilJet
    }

    /**
     * Casts every event to EventBus.Event. A "rain" event sets the flag and queues SetMode("run")
     * ahead of the finishing sequence.
     */
    override fun onEvent(e: Any?) {
        if ((e as EventBus.Event).type == "rain") {
            raining = true
            this.enqueueCommand(SetMode("run"))
        }
    }

    /**
     * Blending is skipped when leaving hole_shovel or when entering the listed start, finish and
     * throw animations. Everything else uses the base blend time.
     */
    override fun getBlendTime(
        cur: String,
        next: String,
    ): Float {
        if (cur == "diging/hole_shovel")
            return 0f
        val contains =
            listOf(
                "diging/dig_start2",
                "diging/dig_finish2",
                "diging/throw_out_shovel",
                "diging/throw_out_treasure",
            ).contains(next)
        return if (contains) 0f else super.getBlendTime(cur, next)
    }

    /**
     * With z true, dig and dig_sweat turn through diging/rotation and the other digging animations
     * through rotation/0. With z false, both groups get null. Other names go to the base class.
     */
    override fun resolveWalkAnim(
        walkAnim: String,
        z: Boolean,
    ): String? =
        when {
            walkAnim == "diging/dig" || walkAnim == "diging/dig_sweat" -> {
                if (z) "diging/rotation" else null
            }
            animations.contains(walkAnim) -> {
                if (z) "rotation/0" else null
            }
            else -> {
                super.resolveWalkAnim(walkAnim, z)
            }
        }

    // Plays "snd_*" events of the track as sounds
    private fun attachEntryListener(entry: SpineTrackEntry?) {
        entry?.setListener { _, type, _, eventName ->
            if ((type == SpineTrackEntry.EVENT) && eventName.startsWith("snd_")) {
                // Dropping the four-character prefix turns "snd_dig" into "dig.ogg".
                val soundName = eventName.substring(4)
                controller.playSound(
                    "$soundName.ogg",
                )
            }
        }
    }

    /**
     * Same placement as setShovelShown, a base of (-65, 55) rotated by -130, but with 1 instead of
     * 0 as the first attachItem argument.
     */
    private fun setShovelOnTop(onTop: Boolean) {
        if (onTop != shovelOnTop) {
            shovelOnTop = onTop
            if (onTop) {
                val base = Vector2(-65f, 55f)
                val rotated = base.rotate(-130f)
                getGrandpaActor().attachItem(1, 0, "shovel", null, 0f, 1f, rotated, Vector2(0f), 0f, 130f)
            } else {
                getGrandpaActor().clearItem("shovel")
            }
        }
    }

    private fun setShovelShown(shown: Boolean) {
        if (shown != shovelShown) {
            shovelShown = shown
            if (shown) {
                val base = Vector2(-65f, 55f)
                val rotated = base.rotate(-130f)
                getGrandpaActor().attachItem(0, 0, "shovel", null, 0f, 1f, rotated, Vector2(0f), 0f, 130f)
            } else {
                getGrandpaActor().clearItem("shovel")
            }
        }
    }

    /**
     * Attaches the chest with a (0, 10) offset and 2 as the second argument. Unlike the shovel, it
     * passes no rotation values.
     */
    private fun setChestShown(shown: Boolean) {
        if (shown != chestShown) {
            chestShown = shown
            if (shown) {
                val offset = Vector2(0f, 10f)
                getGrandpaActor().attachItem(
                    0,
                    2,
                    "chest",
                    null,
                    0f,
                    1f,
                    offset,
                )
            } else {
                getGrandpaActor().clearItem("chest")
            }
        }
    }
}
