package app.scene

import a5.NameSeries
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
import s2.Action
import tg.EventBus
import tg.EventBus.Event
import v6.Vector2

class GrandpaArtist(private var variant: Int) : GrandpaBaseScene("grandpa_artist"), EventBus.EventListener {
    private var monalisaStarting = false
    private var interactionResult = 0

    companion object {
        private val summerTreePaintAnims: Array<String>
        private val summerTreeIdleAnims: Array<String>
        val monalisaPaintAnims: Array<String>
        val monalisaIdleAnims: Array<String>

        init {
            summerTreePaintAnims = NameSeries.series("artist/summer_tree/paint_", 6, 1)
            summerTreeIdleAnims = NameSeries.series("artist/summer_tree/idle_", 6, 1)
            monalisaPaintAnims = NameSeries.series("artist/monalisa/paint_", 6, 1)
            monalisaIdleAnims = NameSeries.series("artist/monalisa/idle_", 7, 1)
        }
    }

    override fun queueActions() {
        val task = pendingTask
        // An unfinished task from an earlier queue is cancelled so two scripts never drive the
        // actor at once.
        if (task != null && !task.isFinished()) {
            pendingTask?.cancel()
        }
        pendingTask = null
        if (variant == 0) {
            enqueueCommand(ActionStep("artist/start"))
            // Six painting steps match the six-entry animation series; each is preceded by an idle
            // step about one time in three.
            for (i in 0 until 6) {
                if (tickSource.nextInt(3) == 0) {
                    enqueueCommand(ActionStep(summerTreeIdleAnims[i]))
                }
                enqueueCommand(ActionStep(summerTreePaintAnims[i]))
            }
            enqueueCommand(ActionStep("artist/summer_tree/finish"))
        }
        enqueueCommand(MoveAction(2, MoveAction.Mode.MOVE))
        enqueueCommand(WaitDoorCommand())
        val walkBehavior = GrandpaHome.HomeInBehavior(grandpaActor)
        walkBehavior.setLoop(false)
        if (variant == 1) {
            walkBehavior.setTransition(Action("artist/monalisa/home_in", "artist/home_in"))
        } else {
            walkBehavior.setTransition(Action("artist/summer_tree/home_in", "artist/home_in"))
        }
        enqueueCommand(walkBehavior)
        enqueueCommand(FinishCommand())
    }

    override fun registerEventListener() {
        activityController.unsubscribe(this)
    }

    override fun onEvent(event: Any) {
        handleInteraction(event as Event)
    }

    fun handleInteraction(event: Event) {
        if (DebugFlags.enabled && isDebugEnabled) {
            logDebug("===" + actorType().name + ".onEvent(" + event.name() + ")")
        }
        if (event.name() == "interaction_response") {
            val target = event.sender()
            checkNotNull(target)
            // Responses from actors other than the landscape partner are dropped.
            if (target.actorType() == landscapeContext.partnerType()) {
                interactionResult = event.code()
                // Only a result of 1 starts the paired script; any other code is kept but ignored.
                if (interactionResult != 1) return

                pendingTask = MonaLisaScript(this, target, PairedScriptInteraction.StartMode.NONE)
            }
        }
    }

    override fun initScene() {
        setWalkProbability(1.2f)
        setIdleChance(0.1f)
        spineActor.getRotationScale(::resolveWalkSpeed)
        if (variant == 1) {
            activityController.subscribe("interaction_response", this)
            activityController.postEvent(Event("interaction_request", this, flags))

            // The request is posted before this check, so a response already handled synchronously
            // can set interactionResult; with no flag 2 and no response, the scene falls back to
            // the summer tree routine.
            if (!hasFlag(2)) {
                if (interactionResult == 0) {
                    variant = 0
                }
            }
        }
        var offset: Vector2
        // Variant 1 uses node 7 with an offset of (-100, -20); the other variant uses node 46 with
        // no offset.
        val exitNode =
            if (variant == 1) {
                offset = Vector2(-100f, -20f)
                7
            } else {
                offset = Vector2(0.0f, 0.0f)
                46
            }
        // With flag 1 the actor is placed directly at the node; otherwise it walks there, first
        // playing command 9 for variant 1.
        if (hasFlag(1)) {
            direction2 = 1
            setPositionToNodeWithOffset(exitNode, offset)
        } else {
            setEntryState(1)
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

    private fun isWalkAnimation(animation: String): Boolean =
        animation == "artist/walk" ||
            animation == "artist/summer_tree/walk2" ||
            animation == "artist/diagonal_walk_45" ||
            animation == "artist/monalisa/diagonal_walk_from_45" ||
            animation == "artist/diagonal_walk_from_45"

    override fun selectAnimation(
        movement: Float,
        isVertical: Boolean,
    ): String {
        if (spineActor.movementPrefix != "walk") {
            return super.selectAnimation(movement, isVertical)
        }
        return if (isVertical) {
            // Below a movement of 20 a straight walk is used; at 20 or more the diagonal variant
            // is chosen.
            if (movement < 20.0f) {
                // Facing direction 1 always uses the plain walk, whatever the variant.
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

    override fun getExitTransition(isHome: Int): Action {
        // Only the home exit is supported; any other value throws IllegalArgumentException.
        require(isHome == 1)
        return Action("artist/home_out", "artist/home_out")
    }

    override fun tick(delta: Long) {
        super.tick(delta)
    }

    override fun getTransitionDelay(
        cur: String,
        next: String,
    ): Float {
        // Zero delays make these transitions cut immediately instead of blending; everything else
        // uses the base delay.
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
        return super.getTransitionDelay(cur, next)
    }

    inner class ActionStep(private val actionId: String) : ActorCommand() {
        private val label = "action($actionId)"

        override fun describe(): String = label

        override fun update(delta: Float) {
            advance(0, delta)
        }

        override fun execute() {
            val velocity = motionState.velocity()
            // Motion is stopped on all three axes so the action plays in place.
            velocity.values()[0] = 0.0f
            velocity.values()[1] = 0.0f
            velocity.values()[2] = 0.0f
            // A pending flag from the prior step turns the actor around before this step's
            // animation plays.
            if (monalisaStarting) {
                monalisaStarting = false
                direction2 = MathUtils.opposite(direction2)
            }
            // Set after the previous step's flag is consumed, so the facing flips exactly once, at
            // the start of the step that follows "artist/monalisa/start".
            monalisaStarting = actionId == "artist/monalisa/start"
            // Track 0 plays the action once, without looping.
            trackQueue.setAnimation(0, actionId, false)
        }
    }
}
