/*
 * Runs grandma's bench scene. She walks to node 34 with a vertical offset of 65, or is placed
 * there directly, and plays the bench start animation. She then loops the idle animation until 180
 * seconds pass or rain sets the finished flag, after which she plays the end animation and walks
 * back to the house. Each idle start broadcasts an interaction request while fewer than two
 * pairings have happened. A positive reply from a grandpa bench scene creates a paired sleep or
 * nap scene in pendingTask. Her head turns toward a tractor, a barking dog, road warnings or an
 * approaching grandpa, but only during the start or idle animations.
 */
package app.grandma

import village.walk.WalkingActor.HeadVariation
import app.scripts.BenchNapScene
import app.scripts.BenchSleepScene
import app.scripts.PairedScriptInteraction
import village.PlayerRole
import village.ScriptSpineActor
import app.cat.ProfileCatScript
import n4.DebugFlags
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import dog.DogInteraction
import rs.core.p
import events.EventBus
import v6.Vector2
import app.scene.GrandpaArtist
import app.scene.GrandpaBenchScene

/**
 * Any stage other than 0 makes canIdle false and stops queueActions from queueing idle, so she
 * only acts again once finished is set.
 */
class GrandmaBenchScript(private val stage: Int) : GrandmaMood("grandma_bench"), EventBus.EventListener {
    /**
     * Set by rain or by queueActions after 180 seconds; once true, the next queueActions queues
     * the leave sequence instead of idling.
     */
    private var finished = false
    /**
     * Counts accepted grandpa responses; from 2 on, BenchAction no longer broadcasts interaction
     * requests.
     */
    private var pairingCount = 0
    /**
     * Names that shouldPlayAnim accepts outright, together with anything starting with
     * "cat/bench".
     */
    private val animations = arrayOf("bench/start", "bench/end", "bench/idle") +
        benchAnimations +
        arrayOf("monalisa/start", "monalisa/idle", "monalisa/reaction", "bench/sleep_start", "bench/sleep_idle", "bench/sleep_finish", "bench/pet_dog")

    override fun shouldPlayAnim(baseAnim: String): Boolean =
        if (baseAnim in animations || baseAnim.startsWith("cat/bench")) true else super.shouldPlayAnim(baseAnim)

    override fun onApproachEntered(data: ApproachData) {
        // cachedActor must be filled for an entered approach, otherwise checkNotNull throws; only
        // the grandpa approach registered in initScene triggers attention.
        val mp = checkNotNull(data.cachedActor)
        if (mp.name == "grandpa") {
            requestAttention(mp)
        }
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        return when {
            // For example, bench/end with reversed false gives null, and with reversed true gives
            // "rotation/0".
            walkAnim == "bench/start" || walkAnim == "bench/end" -> {
                // The start and end animations map to a walk animation only when reversed is set.
                if (reversed) "rotation/0" else null
            }

            else -> super.resolveWalkAnim(walkAnim, reversed)
        }
    }

    // She is free only while no paired scene (Mona Lisa, the cat's petting) drives her.
    private fun canIdle(): Boolean = stage == 0 && !finished && pendingTask == null && aiFunc == null

    override fun doFinish() {
        super.doFinish()
        // Unsubscribes from every event added in initScene and drops the "grandma_bench" entries,
        // so later broadcasts no longer reach a finished script.
        activityController.removeListener(this)
        activityController.removeAll("grandma_bench")
    }

    override fun getTransitionDelay(cur: String, next: String): Float {
        // Leaving bench/end always waits 0.25, whatever the next animation is.
        if (cur == "bench/end") return 0.25f
        return super.getTransitionDelay(cur, next)
    }

    override fun initScene() {
        motionState.enabled = false
        actorsList.add(landscapeContext.grandpaActor)
        direction2 = 1
        val bounds = landscapeContext.landscapeLayout.getPosition(actor)
        val targetPos = Vector2(bounds, 65f)
        // With flag 1 she appears at the bench at once; otherwise she walks there first and the
        // start animation plays after the move.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(34, targetPos)
        } else {
            directionMode = 2
            val action = MoveAction(34, MoveAction.MoveMode.MOVE_OFFSET_EXACT)
            action.offset = targetPos
            enqueueCommand(action)
        }
        enqueueCommand(BenchAction("bench/start"))
        activityController.addListener("rain", this)
        activityController.addListener("appear", this)
        activityController.addListener("disappear", this)
        activityController.addListener("dog_bark", this)
        activityController.addListener("beware_road", this)
        activityController.addListener("interaction_request", this)
        activityController.addListener("interaction_response", this)
        addApproach(ApproachData("grandpa", 100f))
        // Announces the scene on the bus so other scripts can react to grandma being on the bench.
        activityController.dispatch(EventBus.Event("grandma_bench", this, 0, true))
    }

    override fun queueActions() {
        check(!grandma.isHidden)
        // Any paired scene still running from the previous round is finished and cleared before
        // new commands are queued.
        if (pendingTask != null && !(pendingTask!!.isFinished)) pendingTask?.finish()
        pendingTask = null
        // For example, elapsedTime 181 sets finished here, so this call already queues the leave
        // sequence.
        if (elapsedTime > 180f) {
            finished = true
        }
        if (finished) {
            enqueueCommand(BenchAction("bench/end"))
            enqueueCommand(AnimateCommand(HOUSE_NODE))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(buildWaitCommand())
            enqueueCommand(FinishCommand())
        } else if (stage == 0) {
            enqueueCommand(BenchAction("bench/idle"))
        }
    }

    /**
     * Bus events arrive untyped; the cast assumes only EventBus.Event is delivered.
     */
    override fun onEvent(e: Any) = onEvent(e as EventBus.Event)

    fun onEvent(event: EventBus.Event) {
        if (DebugFlags.enabled && (isDebugEnabled || spineActor.isDebugTracks)) p("===" + actor.name + ".onEvent(" + event.getName() + ")")
        val name: String = event.getName()
        when (name) {
            "rain" -> {
                finished = true
                // Only queued idle actions are dropped, so a pending move or start still completes
                // before the run mode and the leave sequence.
                commandQueue.removeIf { it is BenchAction && it.actionName == "bench/idle" }
                enqueueCommand(SetMode("run"))
            }

            "appear" -> {
                val source = checkNotNull(event.getA<ScriptSpineActor?>())
                if (source.actor.name == "tractor") {
                    getWalker().setVariationTarget(HeadVariation.TARGET, source.actor)
                }
            }

            "disappear" -> {
                val source = checkNotNull(event.getA<ScriptSpineActor?>())
                if (source.actor.name == "tractor" && getWalker().targetActor == source.actor) {
                    getWalker().setVariationTarget(HeadVariation.RANDOM, null)
                }
            }

            "dog_bark", "beware_road" -> {
                // The source actor must be present, or checkNotNull throws.
                val s: rs.lib.mp.gl.actor.Actor = checkNotNull(event.getA<ScriptSpineActor?>()?.actor)
                requestAttention(s)
            }

            "interaction_request" -> {
                val a = checkNotNull(event.getA<ScriptSpineActor?>())
                // A painting grandpa is always answered with 1; a grandma dog interaction or the
                // cat gets 1 only while canIdle holds, else 0.
                if (a.actor == landscapeContext.grandpaActor && landscapeContext.grandpaActor.script is GrandpaArtist) {
                    activityController.dispatch(EventBus.Event("interaction_response", this, 1))
                } else if (a is DogInteraction && a.human === PlayerRole.GRANDMA) {
                    activityController.dispatch(EventBus.Event("interaction_response", this, if (canIdle()) 1 else 0))
                } else if (a is ProfileCatScript) {
                    activityController.dispatch(EventBus.Event("interaction_response", this, if (canIdle()) 1 else 0))
                }
            }

            "interaction_response" -> {
                val grandpaScene = checkNotNull(event.getA<ScriptSpineActor?>())
                // Only a value of 1 from a GrandpaBenchScene pairs them; nextInt(2) picks sleep on
                // 0 and nap on 1.
                if (grandpaScene is GrandpaBenchScene && event.value == 1) {
                    pairingCount++
                    pendingTask = if (tickSource.nextInt(2) == 0) {
                        BenchSleepScene(grandpaScene, this, PairedScriptInteraction.StartMode.BOTH)
                    } else {
                        BenchNapScene(grandpaScene, this, PairedScriptInteraction.StartMode.BOTH)
                    }
                }
            }
        }
    }

    companion object {
        val benchAnimations = arrayOf("bench/wake_up_grandpa", "bench/wake_up_grandpa2", "bench/wake_up_grandpa3", "bench/wake_up_grandpa4")
    }

    private fun requestAttention(mp: rs.lib.mp.gl.actor.Actor) {
        // Attention is ignored unless track 0 is currently playing bench/start or bench/idle, so
        // the end and paired animations are not interrupted.
        if (spineActor.currentAnimations[0] !in listOf("bench/start", "bench/idle")) return
        getWalker().setVariationTarget(HeadVariation.TARGET, mp, 8000)
    }

    /**
     * Plays its animation once on track 0, and update keeps the command running until that track
     * finishes.
     */
    inner class BenchAction(val actionName: String) : ActorCommand() {
        override val description: String = "action"
        override fun update(dt: Float) {
            tickState(dt)
            simpleStateUpdateWaitTrack(0, dt)
        }

        override fun execute() {
            trackQueue.play(0, actionName, false)
            if (actionName == "bench/idle" && pairingCount < 2) {
                // The request carries the script's flags as its value; responders reply with
                // interaction_response.
                activityController.dispatch(EventBus.Event("interaction_request", this@GrandmaBenchScript, flags))
            }
        }
    }
}
