/*
 * Runs a grandpa actor scene in which the artist paints a summer tree (variant 0), or in variant 1
 * asks a partner actor to interact and starts a MonaLisaScript when the reply value is 1. onStart
 * sets the walking parameters, subscribes, sends the request, and then either places the actor at
 * its node or queues entry animations. onReset queues the painting sequence, a move, a door wait,
 * a home-in behavior and a finish. The animation hooks choose walk clips by angle and variant, tie
 * walk speed to the actor's pace, and turn blending off around starts, finishes and home
 * transitions.
 */
package app.scene

import app.scripts.MonaLisaScript
import app.scripts.PairedScriptInteraction
import n4.DebugFlags
import n4.MathUtils
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import rs.core.logDebug
import events.EventBus
import events.EventBus.Event
import v6.Vector2

/**
 * variant 1 selects the Mona Lisa clips and exit node and any other value the summer tree ones;
 * onStart can drop it from 1 to 0.
 */
class GrandpaArtist(private var variant: Int) : GrandpaBaseScene("grandpa_artist"), EventBus.EventListener {
    /**
     * Set by ActionStep when the action it just started was "artist/monalisa/start", and read and
     * cleared by the next ActionStep.
     */
    private var monalisaStarting = false
    /**
     * Holds the last value from a partner's interaction_response; it stays 0 until a reply
     * arrives, and only 1 starts the script.
     */
    private var interactionResult = 0

    companion object {
        private val summerTreePaintAnims: Array<String>
        private val summerTreeIdleAnims: Array<String>
        val monalisaPaintAnims: Array<String>
        val monalisaIdleAnims: Array<String>

        init {
            // Names are numbered from 1, so index 0 holds paint_1 and index 5 holds paint_6; Mona
            // Lisa paint clips number 7 but idle clips only 6.
            summerTreePaintAnims = Array(6) { "artist/summer_tree/paint_${it + 1}" }
            summerTreeIdleAnims = Array(6) { "artist/summer_tree/idle_${it + 1}" }
            monalisaPaintAnims = Array(7) { "artist/monalisa/paint_${it + 1}" }
            monalisaIdleAnims = Array(6) { "artist/monalisa/idle_${it + 1}" }
        }
    }

    override fun onReset() {
        // An unfinished task is cancelled, and the field is cleared in both cases so a reset never
        // keeps an old task.
        val task = pendingTask
        if (task != null && !task.isFinished()) {
            pendingTask?.cancel()
        }
        pendingTask = null
        // In variant 0 the queue holds start, six paint clips each preceded by an idle with a
        // 1-in-3 chance (nextInt(3) == 0), then finish: between 8 and 14 ActionSteps.
        if (variant == 0) {
            enqueueCommand(ActionStep("artist/start"))
            for (i in 0 until 6) {
                if (tickSource.nextInt(3) == 0) {
                    enqueueCommand(ActionStep(summerTreeIdleAnims[i]))
                }
                enqueueCommand(ActionStep(summerTreePaintAnims[i]))
            }
            enqueueCommand(ActionStep("artist/summer_tree/finish"))
        }
        enqueueCommand(MoveAction(2, MoveAction.MoveMode.MOVE))
        enqueueCommand(WaitDoorCommand())
        val walkBehavior = GrandpaActor.HomeInBehavior(getGrandpaActor())
        walkBehavior.setEnabled(false)
        // The cue pairs the variant's own home-in clip with the shared "artist/home_in".
        if (variant == 1) {
            walkBehavior.setCue(Pair("artist/monalisa/home_in", "artist/home_in"))
        } else {
            walkBehavior.setCue(Pair("artist/summer_tree/home_in", "artist/home_in"))
        }
        enqueueCommand(walkBehavior)
        enqueueCommand(FinishCommand())
    }

    override fun onDetach() {
        activityController.unsubscribe(this)
    }

    override fun onEvent(event: Any) {
        // Anything that is not an Event makes this cast throw ClassCastException.
        handleInteraction(event as Event)
    }

    fun handleInteraction(event: Event) {
        if (DebugFlags.enabled && isDebugEnabled) {
            logDebug("===" + actorType().name + ".onEvent(" + event.getName() + ")")
        }
        if (event.getName() == "interaction_response") {
            val target = event.getSender()
            // A response without a sender throws IllegalStateException here, before the partner
            // type is checked.
            checkNotNull(target)
            if (target.actorType() == landscapeContext.partnerType()) {
                interactionResult = event.value
                // Values other than 1 are stored, so they block the variant fallback in onStart,
                // but they start no script.
                if (interactionResult != 1) return

                setPendingTask(MonaLisaScript(this, target, PairedScriptInteraction.StartMode.NONE))
            }
        }
    }

    override fun onStart() {
        setWalkProbability(1.2f)
        setIdleChance(0.1f)
        spineActor.setSpeedCalculator(::resolveWalkSpeed)
        if (variant == 1) {
            // The subscription comes before the dispatch, so a response to this request can reach
            // handleInteraction.
            activityController.subscribe("interaction_response", this)
            activityController.dispatch(Event("interaction_request", this, flags))

            // Without flag 2 and with no nonzero reply yet, the scene falls back to variant 0; a
            // reply of 2, for example, keeps variant 1.
            if (!hasFlag(2)) {
                if (interactionResult == 0) {
                    variant = 0
                }
            }
        }
        var offset: Vector2
        // Variant 1 ends at node 7 shifted by (-100, -20), and the summer tree at node 46 with no
        // offset.
        val exitNode =
            if (variant == 1) {
                offset = Vector2(-100f, -20f)
                7
            } else {
                offset = Vector2(0.0f, 0.0f)
                46
            }
        // With flag 1 the actor is placed at the node facing direction2 = 1; otherwise it enters
        // the scene and walks there, after AnimateCommand(9) in variant 1.
        if (hasFlag(1)) {
            direction2 = 1
            setPositionToNodeWithOffset(exitNode, offset)
        } else {
            enterScene(1)
            if (variant == 1) {
                enqueueCommand(AnimateCommand(9))
            }
            enqueueCommand(AnimateCommand(exitNode, offset, true))
        }
    }

    // Walk animations follow the actor's walking pace; NaN leaves the default speed.
    private fun resolveWalkSpeed(animation: String, scale: Float): Float =
        if (isWalkAnimation(animation) || animation == "artist/monalisa/walk2") {
            spineActor.walkDistance * spineActor.walkSpeed
        } else {
            Float.NaN
        }

    /**
     * "artist/monalisa/walk2" is absent here, so resolveWalkSpeed paces it but getAnimationSpeed
     * gives it the default speed.
     */
    private fun isWalkAnimation(animation: String): Boolean =
        animation == "artist/walk" ||
            animation == "artist/summer_tree/walk2" ||
            animation == "artist/diagonal_walk_45" ||
            animation == "artist/monalisa/diagonal_walk_from_45" ||
            animation == "artist/diagonal_walk_from_45"

    override fun selectAnimationForAngle(
        movement: Float,
        isVertical: Boolean,
    ): String {
        // Below 20, vertical movement picks artist/walk when direction2 is 1 and otherwise the
        // variant's walk2; from 20 up it picks diagonal_walk_45. Horizontal movement of 30 in
        // variant 1 gives monalisa/diagonal_walk_from_45.
        if (spineActor.baseName != "walk") {
            return super.selectAnimationForAngle(movement, isVertical)
        }
        return if (isVertical) {
            if (movement < 20.0f) {
                if (direction2 == 1) "artist/walk" else if (variant == 1) "artist/monalisa/walk2" else "artist/summer_tree/walk2"
            } else {
                "artist/diagonal_walk_45"
            }
        } else if (movement < 20.0f) {
            "artist/walk"
        } else {
            if (variant == 1) "artist/monalisa/diagonal_walk_from_45" else "artist/diagonal_walk_from_45"
        }
    }

    override fun getAnimationSpeed(tag: Int, animName: String): Float =
        if (isWalkAnimation(animName)) {
            spineActor.walkSpeed
        } else {
            super.getAnimationSpeed(tag, animName)
        }

    override fun createHomeExit(isHome: Int): Pair<String, String> {
        // Any argument other than 1 throws IllegalArgumentException.
        require(isHome == 1)
        return Pair("artist/home_out", "artist/home_out")
    }

    override fun update(delta: Long) {
        super.update(delta)
    }

    override fun getBlendTime(
        cur: String,
        next: String,
    ): Float {
        // Blending is off for the first start from the empty clip, for home out and home in, for
        // the listed finish-to-walk pairs, and around the Mona Lisa start and finish.
        if (cur == "" && next == "artist/start") {
            return 0.0f
        }
        if (next == "artist/home_out") {
            return 0.0f
        }
        if (next == "artist/summer_tree/home_in" || next == "artist/monalisa/home_in") {
            return 0.0f
        }
        if (cur == "artist/summer_tree/finish" && next == "artist/summer_tree/walk2" ||
            cur == "artist/monalisa/finish" && next == "artist/monalisa/diagonal_walk_from_45" ||
            cur == "artist/summer_tree/finish" && next == "artist/diagonal_walk_from_45"
        ) {
            return 0.0f
        }
        if (cur == "artist/monalisa/start") {
            return 0.0f
        }
        if (cur == "artist/monalisa/finish" || next == "artist/monalisa/finish") {
            return 0.0f
        }
        return super.getBlendTime(cur, next)
    }

    inner class ActionStep(private val actionId: String) : ActorCommand() {
        private val label = "action($actionId)"

        override fun describe(): String = label

        override fun update(delta: Float) {
            // The command finishes with the clip on track 0.
            simpleStateUpdateWaitTrack(0, delta)
        }

        override fun execute() {
            // The three velocity components are zeroed so the action plays in place.
            val velocity = motionState.velocity
            velocity.values()[0] = 0.0f
            velocity.values()[1] = 0.0f
            velocity.values()[2] = 0.0f
            // This check runs before the flag is overwritten, so the step right after
            // "artist/monalisa/start" reverses direction2 and then sets the flag for its own
            // action.
            if (monalisaStarting) {
                monalisaStarting = false
                direction2 = MathUtils.opposite(direction2)
            }
            monalisaStarting = actionId == "artist/monalisa/start"
            trackQueue.setAnimation(0, actionId, false)
        }
    }
}
