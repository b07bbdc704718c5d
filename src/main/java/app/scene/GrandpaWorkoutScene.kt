/*
 * Scripts a grandpa workout scene as a queue of actor commands. onStart picks a target node and
 * offset, dresses the actor by season and headwear, then either places the actor there or walks it
 * in. It then queues one exercise block chosen by season or workoutVariant; outside autumn, it
 * adds a return to node 2, a door wait, an exit and a finish. WheelRotation and the moonwalk
 * commands drive Spine tracks directly, and the wheel speed comes from wheelSpeed, installed as
 * the actor's speed calculator. MoonwalkRight must run before MoonwalkLeft because it sets the
 * basePosition that both use.
 */
package app.scene

import village.walk.ActorHelper
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import grandpa.GrandpaLook.Headwear
import math.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import landscape.spine.SpineActor
import util.SeedSource
import util.WalkTargets
import kotlin.math.abs
import kotlin.random.Random

/**
 * workoutVariant 0, 1 and 2 select the workout, gym and lotos blocks; any other value queues no
 * exercise block but still exits, and an autumn season overrides the variant entirely.
 */
class GrandpaWorkoutScene(private val workoutVariant: Int) : GrandpaBaseScene("grandpa_workout") {
    /**
     * Set through setSeason before onStart runs; only the value "autumn" changes behaviour.
     */
    private var season: String? = null
    /**
     * Captured in MoonwalkRight.execute and read by the update of both moonwalk commands.
     */
    private var basePosition = Vector2()
    /**
     * Written in execute by each moonwalk command before its update reads the track's progress.
     */
    private lateinit var trackMoonwalk: SpineTrackEntry

    /**
     * Consulted by resolveWalkAnim: any of these names used as a walk animation resolves to
     * "rotation/0".
     */
    private val fitnessAnims: Array<String> = arrayOf(
        "fitness/wheel/wheel_idle", "fitness/wheel/wheel_start", "fitness/wheel/wheel_finish",
        "fitness/lotos_face_finish", "mini_scene/sweat", "fitness/headstand",
        "fitness/workout_1", "fitness/workout_2", "fitness/workout_3", "fitness/workout_4",
        "fitness/press_finish", "fitness/workout_plank_finish", "fitness/slopes",
        "fitness/sit_up1", "fitness/moon_walk", "fitness/press_start",
        "fitness/workout_plank_start", "fitness/breath_after_workout",
        "fitness/lotos_position_start", "fitness/lotos_position_idle",
        "fitness/lotos_position_finish", "fitness/lotos_face_start",
        "fitness/lotos_face_idle", "fitness/lotos_face_idle_levetation"
    )

    fun setSeason(season: String?) {
        this.season = season
    }

    override fun shouldPlayAnim(baseAnim: String): Boolean {
        val lotosAnims = arrayOf(
            "fitness/lotos_face_finish", "fitness/lotos_position_start",
            "fitness/lotos_position_idle", "fitness/lotos_position_finish",
            "fitness/lotos_face_start", "fitness/lotos_face_idle", "fitness/lotos_face_idle_levetation"
        )
        // The lotos animations always play regardless of the base class's decision; for example
        // "fitness/headstand" is left to super.shouldPlayAnim.
        return if (lotosAnims.contains(baseAnim)) true else super.shouldPlayAnim(baseAnim)
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        return if (fitnessAnims.any { it == walkAnim }) "rotation/0" else super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onStart() {
        val spine = spineActor
        spine.speedCalculator = { name, time -> wheelSpeed(name, time) }
        var animDelta = Vector2(0f)
        // Drawn before the season check so the random sequence stays the same
        val startAtSpot8 = workoutVariant == 2 && tickSource.nextInt(2) == 0
        // Navigation node index that the actor is placed at or animated to before the exercise
        // block.
        val targetFrame: Int
        if (season == "autumn") {
            // Offset is a quarter of node 0 minus node 2 with the first component zeroed; e.g.
            // node 0 at (100, 40) and node 2 at (20, 0) give (20, 10), then (0, 10).
            animDelta = navigation.getNode(0).position.sub(navigation.getNode(2).position).scale(0.25f)
            animDelta.data[0] = 0f
            targetFrame = 0
        } else if (startAtSpot8) {
            targetFrame = 8
        } else if (tickSource.nextInt(2) == 0) {
            targetFrame = 9
        } else {
            // Scale factor lies between 0.2 and 0.5, so the actor stops somewhere along the first
            // part of the span from node 2 toward node 0.
            animDelta = navigation.getNode(0).position.sub(navigation.getNode(2).position).scale(0.2f + 0.3f * tickSource.nextFloat())
            targetFrame = 0
        }

        val okItem = getGrandpaActor()
        okItem.itemName = when (season) {
            "autumn" -> "naked_flowers"
            else -> {
                when (grandpaPose.headwear) {
                    // Bare-headed grandpa gets a random naked slot item; the headwear when has no
                    // else, so it must cover every Headwear value.
                    Headwear.NAKED -> GrandpaBaseScene.getNakedSlots().random()
                    Headwear.HEADBAND -> "sport"
                    Headwear.WINTER_HAT -> "sport2"
                }
            }
        }
        // With flag 1 set, the actor is placed at the node immediately instead of entering and
        // animating there; copies keep each consumer's vector separate from animDelta.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(targetFrame, animDelta.copy())
        } else {
            enterScene()
            // Stretching is queued only when the pose asks for it and the actor has no side set.
            if (grandpaPose.needsStretch() && !getGrandpaActor().hasAnySide()) {
                add(StretchAction())
            }
            add(AnimateCommand(targetFrame, animDelta.copy()))
        }
        // The autumn branch queues no return, door wait, exit or finish command after its
        // sequence.
        if (season == "autumn") {
            addAutumnSequence()
        } else {
            when (workoutVariant) {
                0 -> addWorkoutSequence()
                1 -> addGymSequence()
                2 -> addLotosSequence()
            }
            // Brings the actor to node 2 before waiting for the door and leaving.
            add(AnimateCommand(2))
            add(WaitDoorCommand())
            add(createExitCommand())
            add(FinishCommand())
        }
    }

    /**
     * Plays one wheel start, |count| idle loops and one finish on track 0; the sign of count is
     * ignored, and 0 plays start and finish only.
     */
    inner class WheelRotation(private val count: Int) : ActorCommand() {
        private val commandName = "wheel($count)"
        override fun describe(): String = commandName

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            // Inertia mode is set and velocity components 0 and 2 are zeroed so leftover motion
            // does not carry into the wheel.
            motionState.setInertiaMode(SpineActor.InertiaMode.INERTIA)
            val velocity = motionState.velocity
            val zero = Vector2(0f)
            velocity.values[0] = zero.data[0]
            velocity.values[2] = zero.data[1]
            trackQueue.play(0, "fitness/wheel/wheel_start", false)
            (1..abs(count)).forEach {
                trackQueue.play(0, "fitness/wheel/wheel_idle", false, true)
            }
            trackQueue.play(0, "fitness/wheel/wheel_finish", false, true)
        }
    }

    // Time scale for the wheel animations, NaN for any other animation
    private fun wheelSpeed(anim: String, time: Float): Float {
        return when (anim) {
            "fitness/wheel/wheel_start" -> 0.5f * spineActor.walkDistance
            "fitness/wheel/wheel_idle" -> 2.0f * spineActor.walkDistance
            "fitness/wheel/wheel_finish" -> if (time < 0.6f) {
                2.0f * spineActor.walkDistance
            } else {
                0.0f
            }
            else -> Float.NaN
        }
    }

    /**
     * Slides the actor 70 units along x during "fitness/moon_walk", then finishes after the queued
     * "rotation/0" completes, setting direction 2.
     */
    inner class MoonwalkRight : ActorCommand() {
        private val commandName = "moonwalkR"
        override fun describe(): String = commandName

        // Moves the actor along x in step with the moonwalk track progress
        override fun update(dt: Float) {
            val from = basePosition
            val to = basePosition.add(Vector2(70f, 0f))
            // k is elapsed over total track time clamped to 0..1; trackTime 0.5 and remaining 1.5
            // give k 0.25, so x = from + 17.5.
            val k = minOf(maxOf(trackMoonwalk.trackTime / (trackMoonwalk.trackTime + trackMoonwalk.trackRemainingTime), 0f), 1f)
            actor.setWorldX(from.data[0] + (to.data[0] - from.data[0]) * k)
        }

        override fun execute() {
            basePosition = actorPosition
            // checkNotNull throws IllegalStateException if the track queue returns no entry, since
            // update needs the track.
            trackMoonwalk = checkNotNull(trackQueue.play(0, "fitness/moon_walk", false))
            val listener = trackQueue.play(0, "rotation/0", false, true)
            listener?.runOnComplete {
                setDirection2(2)
                finish()
            }
            val velocity = motionState.velocity
            val zero = Vector2(0f)
            velocity.values[0] = zero.data[0]
            velocity.values[2] = zero.data[1]
        }
    }

    /**
     * Mirrors MoonwalkRight: x runs from basePosition + 70 back to basePosition, then direction 1
     * is set; it reuses the basePosition captured by MoonwalkRight and does not reset velocity.
     */
    inner class MoonwalkLeft : ActorCommand() {
        private val commandName = "moonwalkL"
        override fun describe(): String = commandName

        // Moves the actor back along x in step with the moonwalk track progress
        override fun update(dt: Float) {
            val from = basePosition
            val to = basePosition.add(Vector2(70f, 0f))
            val k = minOf(maxOf(trackMoonwalk.trackTime / (trackMoonwalk.trackTime + trackMoonwalk.trackRemainingTime), 0f), 1f)
            actor.setWorldX(to.data[0] + (from.data[0] - to.data[0]) * k)
        }

        override fun execute() {
            trackMoonwalk = checkNotNull(trackQueue.play(0, "fitness/moon_walk", false, true))
            val listener = trackQueue.play(0, "rotation/0", false, true)
            listener?.runOnComplete {
                setDirection2(1)
                finish()
            }
        }
    }

    /**
     * Queues the four workouts in shuffled order, each after a turn toward a random target; from
     * the second workout on, a sweat is added when tickSource's draw exceeds 0.4.
     */
    private fun addWorkoutSequence() {
        var repeatCount = 0
        // The order comes from Kotlin's default random, not tickSource.
        for (i in (0..3).shuffled()) {
            when (i) {
                0 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/workout_1")) }
                1 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/workout_2")) }
                2 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/workout_3")) }
                3 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/workout_4")) }
            }
            if (repeatCount >= 1 && tickSource.nextFloat() > 0.4f) {
                add(AnimationAction("mini_scene/sweat"))
            }
            repeatCount++
        }
        add(AnimationAction("fitness/breath_after_workout", true))
    }

    /**
     * Queues seven blocks in shuffled order; repetition counts, spin counts and sweat draws come
     * from a Random seeded by SeedSource.seed().
     */
    private fun addGymSequence() {
        var index = 0
        val ord = Random(SeedSource.seed())
        for (i in (0..6).shuffled()) {
            when (i) {
                0 -> {
                    add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/press_start"))
                    // nextInt's upper bound is exclusive, so press repeats 3 to 6 times; plank
                    // below repeats 2 to 5 times.
                    val c = ord.nextInt(3, 7)
                    for (j in 0 until c) {
                        add(AnimationAction("fitness/press_anmation", true))
                    }
                    add(AnimationAction("fitness/press_finish", true))
                }
                1 -> {
                    add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/workout_plank_start"))
                    val c = ord.nextInt(2, 6)
                    for (j in 0 until c) {
                        add(AnimationAction("fitness/workout_plank_idle", true))
                    }
                    add(AnimationAction("fitness/workout_plank_finish", true))
                }
                2 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/slopes")) }
                3 -> {
                    // One or two spins, turning to direction 2 and then to 1 for a second wheel;
                    // inertia is enabled before and disabled after.
                    val spins = ord.nextInt(1, 3)
                    enqueueCallback { motionState.setInertiaMode(SpineActor.InertiaMode.INERTIA) }
                    add(Turn(2))
                    add(WheelRotation(spins))
                    add(Turn(1))
                    add(WheelRotation(spins))
                    enqueueCallback { motionState.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA) }
                }
                4 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/sit_up1")) }
                // Turn 1 first, then the right and left moonwalks run as a pair.
                5 -> { add(Turn(1)); add(MoonwalkRight()); add(MoonwalkLeft()) }
                6 -> { add(Turn(WalkTargets.randomTarget())); add(AnimationAction("fitness/headstand")) }
            }
            if (index >= 1 && ord.nextFloat() > 0.4f) {
                add(AnimationAction("mini_scene/sweat"))
            }
            index++
        }
        add(AnimationAction("fitness/breath_after_workout", true))
    }

    /**
     * Both lotos blocks run in shuffled order; take(2) keeps both, and each idle count is 4 or 5.
     */
    private fun addLotosSequence() {
        val ord = Random(SeedSource.seed())
        for (i in (0..1).shuffled().take(2)) {
            when (i) {
                0 -> {
                    add(AnimationAction("fitness/lotos_position_start"))
                    val c = ord.nextInt(4, 6)
                    for (j in 0 until c) {
                        add(AnimationAction("fitness/lotos_position_idle", true))
                    }
                    add(AnimationAction("fitness/lotos_position_finish", true))
                }
                1 -> {
                    add(AnimationAction("fitness/lotos_face_start"))
                    val c = ord.nextInt(4, 6)
                    for (j in 0 until c) {
                        add(AnimationAction("fitness/lotos_face_idle", true))
                    }
                    // Values 0 to 7 of ten pick levitation, so it replaces the last idle in eight
                    // cases of ten.
                    if (ord.nextInt(10) < 8) {
                        add(AnimationAction("fitness/lotos_face_idle_levetation", true))
                    } else {
                        add(AnimationAction("fitness/lotos_face_idle", true))
                    }
                    add(AnimationAction("fitness/lotos_face_finish", true))
                }
            }
        }
    }

    /**
     * WheelRotation(0) plays only the wheel start and finish, followed by the slopes animation.
     */
    private fun addAutumnSequence() {
        add(WheelRotation(0))
        add(AnimationAction("fitness/slopes"))
    }

    companion object
}
