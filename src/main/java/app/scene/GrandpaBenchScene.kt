/*
 * Runs grandpa's bench scene: he walks to node 34 (or is placed there), sits, and loops a
 * mode-specific seated activity until rain or elapsed time sends him home. onStart queues the
 * approach, the sit and the start clip, then registers for bus events. onReset refills the queue
 * with the next batch of clips or with the leave sequence. The inner command classes play clips on
 * track 0 and share musicChannel and bookFallen with the scene. onDetach stops the music, cancels
 * the sticky events this scene posts and unregisters from the bus.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import dog.DogInteraction
import kotlin.random.Random
import landscape.spine.ActorTrackData
import rs.lib.mp.gl.actor.Actor
import events.EventBus
import v4.randomElement
import v6.Vector2
import village.PlayerRole
import village.SoundPlayer
import village.walk.WalkingActor
import audio.SoundChannel

/**
 * Grandpa sits on the bench; what he does there depends on the mode:
 * mode 0, sleep or idle
 * mode 1, play guitar
 * mode 2, play balalaika
 * mode 3, read a book
 */
class GrandpaBenchScene(private val mode: Int): GrandpaBaseScene("grandpa_bench"), EventBus.EventListener {

    /**
     * Latches true, either from the "rain" event or from elapsedTime passing the mode's limit in
     * onReset. Nothing here sets it back to false, so from then on every onReset builds the leave
     * sequence and canInteractNow returns false.
     */
    private var rainStarted = false
    /**
     * Opened by the first looping guitar or balalaika clip and reused by later loops. It is
     * stopped by a finish clip or by onDetach, and update pans it every frame.
     */
    private var musicChannel: SoundChannel? = null
    /** The actors the scene is played beside. */
    private val ignoreActors = mutableListOf<Actor>()

    /** One frame of a seated clip: the head follows what it looks at. */
    private fun updateActionTime(dt: Float) = getGrandpaActor().updateHeadTurn((dt * 1000).toInt())

    /**
     * Builds the next batch of commands from the mode and the rain state. Mode 2 leaves once
     * elapsedTime passes 30; the other modes leave once it passes 180.
     */
    override fun onReset() {
        val rainStartTime = if (mode == 2) {
            30f
        } else
            180f

        if (elapsedTime > rainStartTime) {
            rainStarted = true
        }
        if (rainStarted) {
            // rain
            when (mode) {
                // The finish clip puts the instrument, book or sleep pose away before he stands,
                // so it comes first.
                0 -> enqueueCommand(ActionState("bench/bench_sleep_finish"))
                1 -> enqueueCommand(ActionState("guitar/guitar_finish"))
                2 -> enqueueCommand(ActionState("balalayika/balalayka_finish"))
                3 -> enqueueCommand(ActionState("reading/book_finish"))
            }
            // Leave order: stand up, run AnimateCommand(2), wait for the door, walk out, then end
            // the scene.
            enqueueCommand(GetUpState())
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
            return
        }

        when(mode) {
            0 -> {
                // Mode 0 odds: 20% start a sleep sequence. Otherwise 80% of the remaining 80%
                // plays a random idle clip (64% overall), and the rest plays the apple clip (16%
                // overall).
                if (Random.nextFloat() < 0.2f ) {
                    playSleepSequence()
                } else {
                    val action = if (Random.nextFloat() < 0.8f) {
                        randomElement(idleAnims)
                    } else  {
                        "bench/bench_idle_apple"
                    }
                    enqueueCommand(ActionState(action))
                }
            }
            1 -> {
                val action = if (Random.nextFloat() < 0.5f) {
                    "guitar/guitar"
                } else
                    "guitar/guitar2"
                // The loop runs n+1 times, so n = 3 queues four copies of the same clip.
                val n = tickSource.nextInt(2, 5)
                for (i in 0..n) {
                    enqueueCommand(ActionState(action))
                }
            }
            2 -> {
                val n = tickSource.nextInt(2, 5)
                val action = "balalayika/balalayka"
                for (i in 0..n) {
                    enqueueCommand(ActionState(action))
                }
            }
            3 -> {
                // Each pass queues an idle clip and a leaf-through, then maybe one reaction. With
                // n = 8 that makes nine passes.
                val n = tickSource.nextInt(7, 10)
                for (i in 0..n) {
                    enqueueCommand(ActionState("reading/book_idle"))
                    enqueueCommand(BookLeafThroughState())
                    // Value 0 queues a fear reaction, 1 or 2 a surprise, and 3 or 4 an extra
                    // leaf-through. Any other value adds nothing to the pass.
                    when (tickSource.nextInt(16)) {
                        0 -> enqueueCommand(BookFearState())
                        1, 2 -> enqueueCommand(BookSurpriseState())
                        3, 4 -> enqueueCommand(ActionState("reading/leaf_through"))
                    }
                }
            }
        }
    }

    /**
     * Cleared when a fear clip starts and set again once its drop frame is reached, so "book_fall"
     * is posted once per fear clip.
     */
    private var bookFallen = true

    fun handleEvent(event: EventBus.Event) {
        when(event.type) {
            "appear" -> {
                val actorEvent = checkNotNull(event.actorEvent)
                if (actorEvent.actor.name == "tractor") {
                    // While the tractor is on screen his head tracks it. On "disappear" the head
                    // goes back to random only if the tractor is still the target.
                    getGrandpaActor().setHeadVariation(WalkingActor.HeadVariation.TARGET, actorEvent.actor)
                }
            }
            "disappear" -> {
                val actorEvent = checkNotNull(event.actorEvent)
                if (actorEvent.actor.name == "tractor" && getGrandpaActor().targetActor == actorEvent.actor) {
                    getGrandpaActor().setHeadVariation(WalkingActor.HeadVariation.RANDOM)
                }
            }
            "rain" -> {
                rainStarted = true
                // The seated action clips still queued are dropped, so he gets up and goes home
                // sooner.
                commandQueue.removeIf {isInterruptible(it)}
                // Rain makes him leave at a run.
                enqueueCommand(SetMode("run"))
            }
            "interaction_request" -> {
                val actorEvent = checkNotNull(event.actorEvent)
                val receiver = actorEvent.actor
                // The grandma gets 1 only when she is idle and he is in the sleep start or sleep
                // loop. The dog gets 1 only from canInteractNow. A dog request for another role
                // gets no response.
                if (receiver == landscapeContext.grandma) {
                    val grandmaIdle = landscapeContext.grandma.isIdle()
                    eventBus.post(EventBus.Event("interaction_response", this, if (grandmaIdle && isSleepingState()) 1 else 0))
                } else if (receiver == landscapeContext.dog) {
                    if (actorEvent is DogInteraction && actorEvent.human == PlayerRole.GRANDPA) {
                        eventBus.post(EventBus.Event("interaction_response", this, if (canInteractNow()) 1 else 0))
                    }
                }
            }
            "beware_road", "dog_bark" -> {
                // Only wakes him, through reactToActor, if he is asleep at that moment.
                val receiver = checkNotNull(event.actorEvent?.actor)
                reactToActor(receiver)
            }
        }
    }

    /**
     * Fires for the grandma approach added in onStart with radius 100, and wakes him the same way
     * as a bark.
     */
    override fun onApproachEntered(data: ApproachData) {
        val actor = checkNotNull(data.cachedActor)
        if (actor.name == "grandma") {
            reactToActor(actor)
        }
    }

    private fun canInteractNow(): Boolean {
        // The dog may interact only in mode 0, before rain, and while no pendingTask is set.
        return mode == 0 && !rainStarted && pendingTask == null
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        if (walkAnim == "bench/bench_sit") {
            // Only the way out of the sit pose has a turn clip; into it, null leaves it to the
            // caller.
            return if (reversed) "rotation/0" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onDetach() {
        // The music is stopped before super.onDetach. The two sticky events this scene posted are
        // cancelled so they do not outlive it.
        musicChannel?.stop()
        super.onDetach()
        eventBus.cancel("music_play")
        eventBus.cancel("grandpa_bench")
        eventBus.unregister(this)
    }

    /**
     * Plays the sit clip again through an ActorTrackData on track 0 and waits for it to end,
     * turning the head each frame.
     */
    inner class GetUpState : ActorCommand() {
        override val description = "getup";

        override fun describe() = description;

        override fun execute() {
            trackQueue.setAnimation(0, ActorTrackData("bench/bench_sit", false, false, true))
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            updateActionTime(dt)
        }
    }

    override fun onEvent(event: Any) {
        handleEvent(event as EventBus.Event)
    }

    /**
     * Sit followed by sit blends in 0.1; any switch into the apple clip cuts with no blend.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        if (cur == next && cur == "bench/bench_sit") {
            return 0.1f
        }
        if (next == "bench/bench_idle_apple") {
            return 0f
        }
        return super.getBlendTime(cur, next)
    }

    inner class BookFearState: ActorCommand() {
        override val description = "bookFear"

        override fun describe() = description

        override fun execute() {
            // Reset before the clip plays so that update can post "book_fall" once.
            bookFallen = false
            trackQueue.play(0, "reading/reaction_fear", false)
        }

        override fun update(dt: Float) {
            val trackEntry = spineActor.trackEntries[0]
            if (!bookFallen) {
                // the book drops at frame 121 of the fear animation
                if (trackEntry != null && trackEntry.trackTime >= 121 / 30f) {
                    bookFallen = true
                    eventBus.post(EventBus.Event("book_fall", this@GrandpaBenchScene,))
                }
            }
            simpleStateUpdateWaitTrack(0, dt)
            updateActionTime(dt)
            // Depth follows the projected ground position plus 1 on every frame of this clip.
            actor.setWorldZ(navigation.project(actorPosition).data[1] + 1)
        }
    }

    inner class BookSurpriseState: ActorCommand() {
        override val description = "bookSurprise"

        override fun describe() = description

        override fun execute() {
            // Picks one of the two exclamation sounds at random and plays it with the surprise
            // clip.
            val soundName = randomElement(arrayOf("nu_i_nu", "yo_mayo"))
            controller.loadSound("ru/$soundName.ogg")
            trackQueue.play(0, "reading/reaction_surprise", false)
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }
    }

    inner class BookLeafThroughState: ActorCommand() {
        override val description = "bookLeafThrough"

        override fun describe() = description

        override fun execute() {
            val soundName = randomElement(arrayOf("leaf_through1"))
            // The page sound is scheduled 1200 after the clip starts, not at its first frame.
            controller.scheduleNamedSound(1200L, "$soundName.ogg")
            trackQueue.play(0, "reading/leaf_through", false)
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }
    }

    inner class SitState: ActorCommand() {
        override val description = "sit"

        override fun describe() = description

        override fun execute() {
            trackQueue.play(0, "bench/bench_sit", false)
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            updateActionTime(dt)
        }
    }

    /**
     * Sets up the arrival. The target is node 34, offset by the layout x position and 65. With
     * flag 1 he is placed there directly; otherwise he enters, may stretch, and walks to that
     * exact offset. Every mode then queues the sit, and modes 1 to 3 also queue their start clip.
     */
    override fun onStart() {
        motionState.enabled = false
        ignoreActors.add(landscapeContext.grandma)
        spineActor.walkSpeed = 0.65f
        setDirection2(1)
        val delta = Vector2(landscapeContext.landscapeLayout.getPosition(actor), 65f)
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(34, delta)
        } else {
            enterScene()
            if (grandpaPose.isActive() && !getGrandpaActor().hasAnySide()) {
                enqueueCommand(StretchAction())
            }
            val moveAction =MoveAction(34, MoveAction.MoveMode.MOVE_OFFSET_EXACT)
            moveAction.offset = delta
            enqueueCommand(moveAction)
        }
        enqueueCommand(SitState())
        when(mode) {
            0 -> {
            }
            1 -> {
                enqueueCommand(ActionState("guitar/guitar_start"))
            }
            2 -> {
                enqueueCommand(ActionState("balalayika/balalayka_start"))
            }
            3 -> {
                enqueueCommand(ActionState("reading/book_start"))
            }
        }
        // Listeners are registered after the queue is set up, and all of them are removed in
        // onDetach.
        eventBus.register("rain", this)
        eventBus.register("appear", this)
        eventBus.register("disappear", this)
        eventBus.register("dog_bark", this)
        eventBus.register("beware_road", this)
        eventBus.register("interaction_request", this)
        addApproach(ApproachData("grandma", 100f))

        // Posted sticky so that later listeners still see it; onDetach cancels it.
        eventBus.post(EventBus.Event("grandpa_bench", this, sticky = true))
    }

    /**
     * Generic track-0 clip. The instrument start clips post a sticky "music_play", the first loop
     * clip opens a looping sound, and the finish clips cancel the event and stop that sound.
     */
    inner class ActionState(private val actionName: String): ActorCommand() {
        override val description = "action($actionName)"

        fun getActionName() = actionName

        override fun describe() = description

        override fun execute() {
            if (actionName == "balalayika/balalayka_start" || actionName == "guitar/guitar_start") {
                eventBus.post(EventBus.Event("music_play", this@GrandpaBenchScene, sticky = true))
            }
            // The null check keeps repeated loop clips from opening a second looping channel.
            if (musicChannel == null && (actionName == "guitar/guitar" || actionName == "guitar/guitar2")) {
                musicChannel = controller.loadSound("village_guitar_loop.ogg", true)
            } else if (musicChannel == null && actionName == "balalayika/balalayka") {
                musicChannel = controller.loadSound("balalaika.ogg", true)
            } else if (actionName == "guitar/guitar_finish" || actionName == "balalayika/balalayka_finish"){
                eventBus.cancel("music_play")
                musicChannel?.stop()
            }

            trackQueue.play(0, actionName, false)
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            updateActionTime(dt)
        }
    }

    /**
     * Each frame after the base update, the music channel's stereo is refreshed through the
     * controller.
     */
    override fun update(delta: Long) {
        super.update(delta)
        musicChannel?.let {
            controller.updateStereo(it)
        }
    }

    /**
     * One sleep loop; each instance plays the snore sound as it starts.
     */
    inner class BenchSleepState(): AnimationAction("bench/bench_sleep") {
        private val animationName = "bench/bench_sleep"
        override fun describe() = animationName

        override fun execute() {
            controller.loadSound("snore.ogg")
            super.execute()
        }
    }

    private fun playSleepSequence() {
        enqueueCommand(ActionState("bench/bench_sleep_start"))
        // n+1 sleep loops sit between the start and finish clips; n = 8 gives nine.
        val n = tickSource.nextInt(8, 12)
        for (i in 0..n) {
            enqueueCommand(BenchSleepState())

        }
        enqueueCommand(ActionState("bench/bench_sleep_finish"))
    }

    /**
     * Counts as asleep during the sleep start clip or any sleep loop, but not during the finish
     * clip.
     */
    private fun isSleepingState(): Boolean {
        val currentCommand = commandQueue.currentCommand
        return currentCommand is ActionState && currentCommand.getActionName() == "bench/bench_sleep_start"
                || currentCommand is BenchSleepState
    }

    private fun reactToActor(actor: Actor) {
        // Has an effect only while track 0 shows the sleep start or sleep loop. He then looks at
        // the actor for 8000, the rest of the queue is dropped, and he wakes into three plays of
        // the first idle clip.
        if (spineActor.currentAnimations[0] in listOf("bench/bench_sleep_start", "bench/bench_sleep")) {
            getGrandpaActor().setHeadVariation(WalkingActor.HeadVariation.TARGET, actor, 8000)
            commandQueue.clear()
            enqueueCommand(ActionState("bench/bench_sleep_finish"))
            enqueueCommand(ActionState(idleAnims[0]))
            enqueueCommand(ActionState(idleAnims[0]))
            enqueueCommand(ActionState(idleAnims[0]))
        }
    }

    override fun shouldPlayAnim(baseAnim: String): Boolean {
        // Clips in noWalkAnims are never passed on to the base class check.
        if (baseAnim in noWalkAnims) return false
        return super.shouldPlayAnim(baseAnim)
    }

    companion object {
        /**
         * Holds "bench/idle_1" through "bench/idle_3".
         */
        private val idleAnims = Array(3) { "bench/idle_${it + 1}" }
        val sleepReactionAnims = arrayOf("bench/bench_sleep_reaction", "bench/bench_sleep_reaction2", "bench/bench_sleep_reaction3", "bench/bench_sleep_reaction4")

        /**
         * Seated clips that isInterruptible lets the rain event drop from the queue.
         */
        private val interactionAnims = arrayOf(
            "bench/bench_sit",
            idleAnims[0], idleAnims[1], idleAnims[2],
            "bench/bench_idle_apple",
            "bench/bench_idle_feed_chicken",
            "bench/bench_sleep",
            "balalayika/balalayka",
            "guitar/guitar",
            "guitar/guitar2",
            "reading/book_idle",
            "reading/reaction_fear",
            "reading/reaction_surprise"
        )

        /**
         * Joins the four sleep reaction clips onto the listed names.
         */
        private val noWalkAnims = arrayOf("bench/bench_sleep_start", "bench/bench_sleep_finish", "bench/bench_sleep", "reading/book_idle", "reading/reaction_fear", "reading/reaction_surprise", "reading/reaction_thought") + sleepReactionAnims



        private fun isInterruptible(command: ActorCommand): Boolean {
            // Only ActionState commands with a listed clip qualify. Commands of other types, such
            // as GetUpState or BenchSleepState, always stay in the queue.
            if (command is ActionState && command.getActionName() in interactionAnims) return true
            return false
        }
    }
}
