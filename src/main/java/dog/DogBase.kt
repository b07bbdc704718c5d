/*
 * Base for the dog's scripted behaviours, built on ScriptDog. It pins the actor's scale, keeps the
 * dog from being removed, lists its idle clips, picks blend times for clip pairs and eases world Z
 * in update. It also adds helpers that empty the command queue, and three inner commands that play
 * a clip with an event callback, toggle head transitions or howl a set number of times.
 */
package dog

import animal.ScriptDog
import app.actor.command.ActorCommand
import app.arena.Level
import events.EventBus
import geom.Vector2
import rs.lib.mp.spine.SpineTrackEntry
import events.ActivityKeys
import humans.HumanIds
import village.PlayerRole
import village.ScriptSpineActor
import kotlin.math.exp

abstract class DogBase(id: String = "dog") : ScriptDog(id) {

    /**
     * Seconds of Z easing left. Update eases only while this is above zero and lowers it by each
     * frame's clamped step.
     */
    private var zSmoothTime = 0f
    private var zStart = 0f
    private var zVelocity: Vector2 = Vector2(0f)


    companion object {}

    init {
        motionState.scale = 2.0f
        // The dog stays in the landscape when it leaves the screen: it comes back.
        removable = false
    }

    /** Who the dog goes to: those whose bench key stands, "grandpa" or "grandma". */
    fun interface HumanFilter {
        fun accepts(humanId: String): Boolean
    }

    /**
     * The filter reads eventBus on each call, so it follows the keys as they are now. An id passes
     * only when some PlayerRole maps to it through HumanIds.idOf and that role's ActivityKeys key
     * is on the bus.
     */
    fun getHumanFilter(): HumanFilter = HumanFilter { id ->
        PlayerRole.entries.any { HumanIds.idOf(it) == id && eventBus.has(ActivityKeys.forRole(it)) }
    }

    fun addActivity(activity: ScriptSpineActor) = addScript(activity)

    /** Drops what the dog is doing and what it meant to do. */
    fun clearActivity() {
        // The queue is emptied before ensureCurrentStarted runs, so that call finds no old command
        // to resume.
        commandQueue.clear()
        commandQueue.ensureCurrentStarted()
    }

    /** Drops what the dog does and puts it back as new: standing, at no level. */
    fun resetActivity() {
        clearActivity()
        dog.resetActor()
    }

    /**
     * The set union with the parent's names drops duplicates, so a name the parent already lists
     * is harmless here.
     */
    override val idleActivityNames: Set<String>
        get() = super.idleActivityNames + setOf(
            "idle/sniffing",
            "sit/old/scratching_behind_the_ear",
            "idle/barks",
            "idle/shakes_off",
            "pose_change/stand_to_sit",
            "pose_change/sit_to_lie",
            "idle/digs_active",
            "idle/digs",
            "sit/old/howls",
            "idle/be_friends",
            "pose_change/sit_to_stand",
            "grandpa/eat/sausage"
        )

    /**
     * Returns false for every pair of levels.
     */
    override fun canTransition(from: Level.LevelId, to: Level.LevelId) = false



    val dog: DogActor
        get() = actor as DogActor

    override fun update(deltaMs: Long) {
        super.update(deltaMs)
        // Frame step in seconds, capped at 0.1 so a long stall does not jump the easing: 250 ms
        // gives 0.1, not 0.25.
        val dt = minOf(deltaMs.toFloat() * 0.001f, 0.1f)
        // Eases the actor's Z back towards zStart while the smoothing time lasts
        if (zSmoothTime > 0) {
            zSmoothTime -= dt
            // Each frame keeps exp(-3·dt) of the gap to zStart. At dt 0.1 that is about 0.74, so a
            // gap of 10 shrinks to about 7.4.
            actor.setWorldZ(zStart + (actor.getWorldZ() - zStart) * exp(-dt * 3.0f))
        }
    }

    /**
     * The first matching rule wins, so order matters. For example, idle/x to
     * jump/default_head_stick returns 0.3 at the generic rule before the idle/ to jump/default
     * rules are reached. Any entrance_script clip always blends in 0.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        if (cur.startsWith("entrance_script/")) return 0f
        if (cur == "walk/stay" && next.startsWith("walk/turn")) return 0.3f
        if (cur == "walk/default" && next.startsWith("walk/turn")) return 0.05f
        if (cur == "run/default" && next == "run/turn") return 0.1f
        if (cur.startsWith("idle/") && next == "walk/old/turn_walk_run_walk") return 0f
        if (cur == "run/start" && next == "run/default") return 0.2f
        if (cur == "run/default" && next == "run/end") return 0.25f
        if (cur == "run/end" && next == "walk/stay") return 0.25f
        if (cur == "run/default" && next == "walk/default") return 0.25f
        if (cur == "walk/default" && next.startsWith("walk/stay")) return 0.3f
        if (cur == "walk/stay" && next.startsWith("walk/default")) return 0.6f
        if (cur == "idle/tracks/head_stick_up" && next == "walk/default") return 0.1f
        if (cur == "jump/default_head_stick" && next == "idle/tracks/head_stick") return 0.2f
        if (next == "jump/default_head_stick") return 0.3f
        if (next == "grandpa/eat/sausage") return 0f
        if (cur == "idle/seat" && next == "jump/default") return 0.5f
        if (cur.startsWith("idle/") && next == "jump/default") return 0.3f
        if (cur.startsWith("idle/") && next == "run/start") return 0.3f
        if (cur.startsWith("idle/") && next == "walk/default") return 0.7f
        if (cur == "jump/default" && next == "run/end") return 0.2f
        if (next.startsWith("walk/tracks/")) return 0.35f
        if (next.startsWith("idle/tracks/head_stick")) return 0f
        // Only a next clip starting with idle/tail_ or idle/tracks/head_ falls through to 0.5. For
        // example, idle/tracks/head_turn gives 0.5, while idle/tracks/head_stick_up was already
        // given 0 above.
        if (!next.startsWith("idle/tail_") && !next.startsWith("idle/tracks/head_")) {
            return super.getBlendTime(cur, next)
        }
        return 0.5f
    }

    open inner class AnimationAction(private val animationName: String) : ActorCommand() {
        private val actionType = "action"
        private var callback: ((String) -> Unit)? = null

        /** Hears the events that the clip fires, by name. */
        fun setCallback(callback: (String) -> Unit) {
            this.callback = callback
        }

        override fun describe(): String = actionType

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {

            // For the two petting clips, every track is cleared first, so nothing queued earlier
            // plays alongside or before them.
            if (animationName == "lie/petting_grandpa" || animationName == "lie/petting_grandma") {
                trackQueue.clearAll()
            }

            spineActor.isVisible = true
            // Only EVENT-type entries reach the callback. If play returns null, no listener is set
            // and the callback never fires.
            trackQueue.play(0, animationName, loop = false)?.setListener { _, type, _, event ->
                if (type == SpineTrackEntry.EVENT) callback?.invoke(event)
            }

        }
    }

    inner class AllowHeadAction(private val allowHead: Boolean) : ActorCommand() {

        private val label = "allowHead($allowHead)"

        override fun describe(): String = label

        override fun execute() {
            dog.setTransitionsEnabled(allowHead)
            // Finishes inside execute, so the command takes no frames of its own.
            finish()
        }
    }

    inner class HowlAction(private val repeatCount: Int) : ActorCommand() {

        private val label = "howl"

        override fun describe(): String = label

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            spineActor.isVisible = true

            val axis = motionState.velocity
            axis.values[0] = 0f
            axis.values[1] = 0f
            axis.values[2] = 0f




            // A repeatCount of 0 still howls once, and a negative count howls none. With 3, all
            // three sounds and dog_bark events go out in this one call, while the three clips are
            // queued on track 0.
            val count = if (repeatCount == 0) 1 else repeatCount
            for (i in 0 until count) {

                controller.playSound("village_dog_howl")
                trackQueue.play(0, "sit/old/howls", loop = false, queue = true)
                activityController.post(EventBus.Event("dog_bark", this@DogBase))

            }
        }
    }
}
