/*
 * Runs the grandpa character through a swimming outing, or a duck-ride variant when duck is true,
 * by filling the inherited command queue with the small inner ActorCommand classes below. onStart
 * places him at home node 2 and queues the way to the water near node 18. onReset queues the jump
 * and a randomised series of rounds out and back, then the walk home. onRainEvent replaces the
 * rest of the queue with a way out of the water and home. The swim commands share targetX and
 * speed, two extra Spine actors draw the splashes, and the rain listener is registered in onStart
 * and removed in onFinish.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.DelayCommand
import app.actor.command.FinishCommand
import app.actor.command.IdleCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.WaitDoorCommand
import events.EventBus.Event
import events.EventBus.EventListener
import geom.Vector2
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.random.Random
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import sound.SoundChannel
import concurrent.ThreadProvider
import village.NewYearLandscape

/**
 * duck switches the whole scene between the two branch sets: duck animations and actions, duck
 * home cues, and a disabled HomeInBehavior.
 */
class GrandpaSwimmingScene(private val duck: Boolean) : GrandpaBaseScene("grandpa_swimming"), EventListener {
    /**
     * splashActor plays the one-shot splashes for jump, surface and dive, and splashLoopActor
     * trails him during SwimAction; both are created in onPrepare and disposed in onFinish.
     */
    private lateinit var splashActor: SpineActor
    private lateinit var splashLoopActor: SpineActor
    /**
     * World x where the running swim, slide or sit-back command stops: node 18's x plus that
     * command's offset.
     */
    private var targetX = 0f
    /**
     * Signed distance from his x to targetX when the command started; only its sign and
     * comparisons are used, to pick the direction and the crossing test that ends the command.
     */
    private var speed = 0f
    /**
     * When non-null, it overrides the angle-based animation choice and is matched by the speed
     * calculator; only the duck mode actions assign it.
     */
    private var modeAnimation: String? = null
    private lateinit var splashSound: SoundChannel

    override fun onReset() {
        enqueueCommand(JumpAction())
        // Number of rounds out and back; e.g. a speedFactor of 0.5 gives 2.5, which rounds to 3,
        // and anything that rounds to 0 is raised to 1.
        val n = (5 * grandpaPose.speedFactor).roundToInt().coerceAtLeast(1)
        // Exclusive upper bound in ms for a duck rest; a waitFactor of 0.5 gives 6000 + 4500 =
        // 10500.
        val maxBeachTime = 6000 + 9000 * grandpaPose.waitFactor
        for (i in 0 until n) {
            // A duck round swims out to node 18 + 350, then either coasts or sits back for a 4 s+
            // rest, maybe quacks, and turns to direction 1.
            if (duck) {
                enqueueCommand(DuckSwimAction(350))
                if (tickSource.nextBoolean()) enqueueCommand(DuckSlideAction(750))
                else {
                    enqueueCommand(DuckSitBackAction(750))
                    enqueueCommand(DelayCommand(tickSource.nextLong(4000, maxBeachTime.toLong())))
                }
                if (tickSource.nextBoolean()) enqueueCommand(DuckQuackAction())
                enqueueCommand(DuckFlipAction(0))
                // Rounds before the last swim on to +450, stop near +200 and turn back to
                // direction 2. The last round instead swims to +350 and coasts to +90 before
                // coming ashore.
                if (i < n - 1) {
                    enqueueCommand(DuckSwimAction(450))
                    if (tickSource.nextBoolean()) enqueueCommand(DuckSlideAction(200))
                    else {
                        enqueueCommand(DuckSitBackAction(200))
                        enqueueCommand(DelayCommand(tickSource.nextLong(4000, maxBeachTime.toLong())))
                    }
                    enqueueCommand(DuckFlipAction(1))
                } else {
                    enqueueCommand(DuckSwimAction(350))
                    enqueueCommand(DuckSlideAction(90))
                }
            } else {
                // A human round stays under for 3–5 s, surfaces facing direction 2, treads water
                // for 1–5 s, swims to node 18 + 550 scaled units and dives. It then does the same
                // facing direction 1, swimming to +120.
                enqueueCommand(DelayCommand(tickSource.nextLong(3000, 5000)))
                enqueueCommand(SurfaceAction(1))
                enqueueCommand(IdleSwimAction(tickSource.nextInt(1000, 5000)))
                enqueueCommand(SwimAction(550))
                enqueueCommand(DiveAction())
                enqueueCommand(DelayCommand(tickSource.nextLong(3000, 5000)))
                enqueueCommand(SurfaceAction(0))
                enqueueCommand(IdleSwimAction(tickSource.nextInt(1000, 5000)))
                enqueueCommand(SwimAction(120))
                enqueueCommand(DiveAction())
            }
        }
        if (duck) enqueueCommand(DuckComeAshoreAction())
        else {
            // The human surfaces after a half-second dive before ComeAshoreAction; the duck is
            // already on the surface.
            enqueueCommand(DelayCommand(500L))
            enqueueCommand(SurfaceAction(0))
            enqueueCommand(ComeAshoreAction())
        }
        // Walks back to home node 2 and waits for the door before going in.
        enqueueCommand(MoveAction(2, MoveAction.MoveMode.MOVE))
        enqueueCommand(WaitDoorCommand())
        // HomeInBehavior is queued in both cases but enabled only for the human; the duck one gets
        // the duck home-in cue.
        val homeInBehavior = GrandpaActor.HomeInBehavior(getGrandpaActor())
        homeInBehavior.setEnabled(!duck)
        if (duck) homeInBehavior.setCue(Pair("duck/home_in", "open_home_in"))
        enqueueCommand(homeInBehavior)
        enqueueCommand(FinishCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        // The splash actors exist only from here on, and every command that touches splashSpine or
        // splashLoopSpine relies on onPrepare having run.
        splashActor = createSpineActor("water_pluh", "animation", 0.78124994f)
        splashLoopActor = createSpineActor("water_splash", "animation", 0.23437499f)
        splashActor.name = "splash"
        splashLoopActor.name = "splash_loop"
    }

    /**
     * Returns modeAnimation whenever it is set, ignoring angle and z; otherwise it uses the base
     * class choice.
     */
    override fun selectAnimationForAngle(f: Float, z: Boolean): String? {
        val s = modeAnimation
        if (s == null) return super.selectAnimationForAngle(f, z)
        else return s
    }

    override fun onEvent(event: Any?) {
        // The cast is unconditional; events come from the "rain" registration made in onStart.
        onRainEvent(event as Event)
    }

    fun onRainEvent(event: Event) {
        if (!(event.type == "rain")) return
        // Once a come-ashore command is running, rain leaves the queue alone, since that path
        // already ends at home.
        if (listOf(ComeAshoreAction::class, DuckComeAshoreAction::class).contains(commandQueue.currentType)) return
        // Drops the queued commands. The checks below act on commandQueue.currentType as reported
        // after this reset.
        commandQueue.reset()
        enqueueCommand(SetMode("walk"))
        val c = commandQueue.currentType
        // If JumpAction or TryWaterAction is reported here, a fresh instance of the same class is
        // queued right after the walk mode.
        when (c) {
            JumpAction::class -> enqueueCommand(JumpAction())
            TryWaterAction::class -> enqueueCommand(TryWaterAction())
        }

        // This parses as Delay OR (state class AND not one of the four on-land classes). A delay,
        // jump or any in-water command therefore routes him out of the water first, while a water
        // test, run-out or duck mode switch goes straight to the walk home.
        if (listOf(DelayCommand::class).contains(commandQueue.currentType) || stateClasses.contains(
                commandQueue.currentType
            ) && !listOf(
                TryWaterAction::class,
                HomeRunOutAction::class,
                DuckSetModeRunAction::class,
                DuckSetModeWalkAction::class
            ).contains(commandQueue.currentType)
        ) {
            if (duck) {
                enqueueCommand(DuckFlipAction(0))
                enqueueCommand(DuckSwimAction(90))
                enqueueCommand(DuckComeAshoreAction())
            } else {
                // When diving or waiting under water, he only surfaces. When facing direction 2 he
                // dives and resurfaces with SurfaceAction(0), which turns him to direction 1. E.g.
                // a running SwimAction with direction2 == 2 queues Dive, Surface(0), Swim(140),
                // IdleSwim(500), ComeAshore, then the walk home.
                if (commandQueue.currentType == DiveAction::class || commandQueue.currentType == DelayCommand::class) enqueueCommand(SurfaceAction(0))
                else if (direction2 == 2) {
                    enqueueCommand(DiveAction())
                    enqueueCommand(SurfaceAction(0))
                }
                enqueueCommand(SwimAction(140))
                enqueueCommand(IdleSwimAction(500))
                enqueueCommand(ComeAshoreAction())
            }
        }
        enqueueCommand(MoveAction(2, MoveAction.MoveMode.MOVE))
        enqueueCommand(WaitDoorCommand())
        // Unlike onReset, this path leaves through createExitCommand instead of HomeInBehavior.
        enqueueCommand(createExitCommand())
        enqueueCommand(FinishCommand())
        // Starts the head of the rebuilt queue at once.
        commandQueue.ensureCurrentStarted()
    }

    override fun createHomeExit(i: Int): Pair<String, String> {
        // The duck uses its own home-out animation pair and ignores i.
        if (duck) return Pair("duck/home_out", "open_home_out")
        return super.createHomeExit(i)
    }

    override fun onFinish() {
        super.onFinish()
        // Undoes the registration made in onStart, after the base class has finished.
        activityController.unregister(this)
        splashActor.dispose()
        splashLoopActor.dispose()
    }

    /**
     * Mix durations in seconds, chosen mostly by the next animation; only swim to idle also
     * depends on the current one. A value of 0 cuts straight into float, swim and any home_out
     * animation.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        if (next == "swimming/float") return 0f
        if (next == "swimming/swim_start") return 0.2f
        if (next == "swimming/swim") return 0f
        if (next == "swimming/run") return 0.3f
        if (cur == "swimming/swim" && next == "swimming/idle") return 0.5f
        if (next == "duck/swimming_idle2") return 0.8f
        if (next.contains("home_out")) return 0f
        return super.getBlendTime(cur, next)
    }

    override fun onStart() {
        motionState.setInertiaMode(SpineActor.InertiaMode.INERTIA)
        // Movement speed per animation: the quack gets a fixed 0.1, the current duck mode
        // animation gets runDistance or walkDistance × walkSpeed, and every other name gets NaN.
        spineActor.speedCalculator = fun(name, trackTime): Float {
            if (name == "duck/krya_krya") return 0.1f
            if (name == modeAnimation) {
                if (name.contains("run")) {
                    return spineActor.runDistance
                }
                return spineActor.walkDistance * spineActor.walkSpeed
            }
            return Float.NaN
        }
        // He starts hidden at home node 2, pushed 2 units along z.
        val homeNode = navigation.getNode(2).position
        spineActor.worldX = homeNode.values[0]
        spineActor.worldZ = homeNode.values[1] + 2f
        spineActor.visible = false
        splashSound = landscapeContext.soundManager().createChannel("village/village_splash.ogg")
        // Picks a random entry of getNakedSlots as itemName; Pose later sets it as the skin and
        // requires it to be non-null.
        getGrandpaActor().itemName = GrandpaBaseScene.getNakedSlots().random(Random)
        // Flag 1 starts him already at the water, at node 18 offset by (0, 40) and facing
        // direction 2, and every walk-in below is skipped.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(18, Vector2(0f, 40f))
            direction2 = 2
        }
        // With a 70% chance he runs in. The duck enters and runs, while the human waits for the
        // door, gets the Pose skin, runs out of the house and runs to the shore; both then switch
        // to walk mode.
        if (Random.nextFloat() < 0.7f) {
            if (duck) {
                if (!hasFlag(1)) {
                    enterScene()
                    enqueueCommand(DuckSetModeRunAction())
                    val moveAction = MoveAction(18, MoveAction.MoveMode.MOVE_OFFSET)
                    moveAction.offset = Vector2(0f, 40f)
                    enqueueCommand(moveAction)
                }
                enqueueCommand(DuckSetModeWalkAction())
            } else {
                if (!hasFlag(1)) {
                    enqueueCommand(WaitDoorCommand())
                    enqueueCommand(Pose())
                    enqueueCommand(HomeRunOutAction())
                    enqueueCommand(SetMode("run"))
                    val moveAction = MoveAction(18, MoveAction.MoveMode.MOVE_OFFSET)
                    moveAction.offset = Vector2(0f, 40f)
                    enqueueCommand(moveAction)
                }
                enqueueCommand(SetMode("walk"))
            }
        } else if (duck) {
            if (!hasFlag(1)) {
                enterScene()
                enqueueCommand(DuckSetModeWalkAction())
                val moveAction = MoveAction(18, MoveAction.MoveMode.MOVE_OFFSET)
                moveAction.offset = Vector2(0f, 40f)
                enqueueCommand(moveAction)
            }
            enqueueCommand(DuckSetModeWalkAction())
        } else {
            if (!hasFlag(1)) {
                enterScene()
                // He stretches only when the pose asks for it and the actor has no side.
                if (grandpaPose.needsStretch()) {
                    if (!getGrandpaActor().hasAnySide()) enqueueCommand(StretchAction())
                }
                enqueueCommand(SetMode("walk"))
                val moveAction = MoveAction(18, MoveAction.MoveMode.MOVE_OFFSET)
                moveAction.offset = Vector2(50f, 40f)
                enqueueCommand(moveAction)
            }
            enqueueCommand(TryWaterAction())
        }
        activityController.register("rain", this)
    }

    /**
     * Shortcuts to the splash Spine objects; they are valid only after onPrepare.
     */
    private val splashSpine get() = splashActor.spineObject
    private val splashLoopSpine get() = splashLoopActor.spineObject

    /**
     * Loops the float idle animation; the IdleCommand base ends it after duration.
     */
    inner class IdleSwimAction(duration: Int) : IdleCommand(duration) {
        private val name = "idleSwim"
        override fun describe() = name
        override fun execute() {
            trackQueue.play(0, "swimming/idle", true)
        }
    }

    inner class SwimAction(private val distance: Int) : ActorCommand() {
        private val name = "swim"
        override fun describe() = name
        override fun update(dt: Float) {
            // Each frame he moves sign(speed) × dt × 78.12 × walkSpeed; e.g. dt 0.016 and
            // walkSpeed 1 move him 1.25 units.
            spineActor.worldX += sign(speed) * dt * 50 * 1.5624999f * spineActor.walkSpeed
            // Keeps the trail about 54.7 units behind him in the direction of travel.
            splashLoopActor.worldX = spineActor.worldX - sign(speed) * 35 * 1.5624999f
            splashLoopActor.worldZ = spineActor.worldZ
            // Ends on crossing targetX. Going out hides the trail actor, while coming back only
            // zeroes its alpha; Surface and Dive also zero it every frame.
            if (speed > 0 && spineActor.worldX >= targetX) {
                finish()
                splashLoopActor.visible = false
            } else if (speed < 0 && spineActor.worldX <= targetX) {
                finish()
                splashLoopSpine.alpha = 0f
            }
        }

        override fun execute() {
            val navNode = navigation.getNode(18).position
            // The distance is scaled by 1.5624999, like every human swim offset; e.g. 550 becomes
            // about 859.4 beyond node 18.
            targetX = navNode.values[0] + distance * 1.5624999f
            speed = targetX - spineActor.worldX
            trackQueue.play(0, "swimming/swim_start", true)
            trackQueue.play(0, "swimming/swim", true, true)
            splashLoopSpine.setAnimation(0, "animation", true, false)
            splashLoopSpine.alpha = 0.5f
            splashLoopActor.visible = true
        }
    }

    inner class SurfaceAction(private val mode: Int) : ActorCommand() {
        private val name = "surface"
        override fun describe() = name
        override fun update(dt: Float) {
            splashLoopSpine.alpha = 0f
            val entry = spineActor.trackEntries[0]
            // Finishes once track 0 is empty or its entry is complete.
            if (entry == null || entry.isComplete) finish()
        }

        override fun execute() {
            // Mode 1 faces direction 2; any other mode faces direction 1.
            direction2 = if (mode == 1) 2 else 1
            trackQueue.play(0, "swimming/float", false)
            // The splash goes at his x, at y 10 and one unit lower in z, and plays animation2
            // once.
            splashActor.worldX = spineActor.worldX
            splashActor.worldY = 10f
            splashActor.worldZ = spineActor.worldZ - 1
            splashSpine.getState().setAnimation(0, "animation2", false)
        }
    }

    inner class DiveAction : ActorCommand() {
        private val name = "dive"
        override fun describe() = name
        override fun update(dt: Float) {
            splashLoopSpine.alpha = 0f
            val entry = spineActor.trackEntries[0]
            if (entry == null || entry.isComplete) finish()
        }

        override fun execute() {
            trackQueue.play(0, "swimming/dive", false)
            splashActor.worldX = spineActor.worldX
            splashActor.worldY = 10f
            splashActor.worldZ = spineActor.worldZ - 1
            // Clears the splash track, then queues animation2 with a 0.6 s delay, so the splash
            // follows the start of the dive.
            splashSpine.getState().clearTrack(0)
            splashSpine.getState().addAnimation(0, "animation2", false, 0.6f)
        }
    }

    inner class ComeAshoreAction : ActorCommand() {
        private val name = "comeAshore"
        override fun describe() = name
        override fun update(dt: Float) {
            val entry = spineObject.getState().getCurrent(0)
            // While get_out_of_water plays he slides toward smaller x at 33 × 1.5625 ≈ 51.6 units
            // per second, and the queued shake keeps him in place.
            if (entry?.animationName == "swimming/get_out_of_water") {
                spineActor.worldX -= 33 * dt * 1.5624999f
            }
            val e = spineActor.trackEntries[0]
            // Unlike Surface and Dive, this ends only on a complete entry, not on an empty track.
            if (e != null && e.isComplete) finish()
        }

        override fun execute() {
            // Zero the x and z components
            val transform = motionState.velocity
            val zero = Vector2(0f)
            transform.values[0] = zero.values[0]
            // Index 1 of the two-component Vector2 feeds velocity index 2, the z slot.
            transform.values[2] = zero.values[1]
            trackQueue.play(0, "swimming/get_out_of_water", false)
            trackQueue.play(0, "swimming/shake_after_water", false, true)
        }
    }

    inner class TryWaterAction : ActorCommand() {
        private val name = "try_water"
        override fun describe() = name
        override fun update(dt: Float) {
            splashLoopSpine.alpha = 0f
            val entry = spineActor.trackEntries[0]
            if (entry == null || entry.isComplete) finish()
        }

        override fun execute() {
            // Picks one of two water-testing animations at random; update ends the action when
            // track 0 completes.
            if (tickSource.nextBoolean()) trackQueue.play(0, "swimming/testing_water", false)
            else trackQueue.play(0, "swimming/testing_water2", false)
        }
    }

    inner class JumpAction : ActorCommand() {
        private val name = "jump"
        /**
         * Makes sure the splash is placed only once per jump.
         */
        private var splashed = false
        override fun describe() = name
        override fun update(dt: Float) {
            // The duck keeps walking speed through the jump, while the human is braked to zero.
            if (duck) motionState.moveTo(Vector2(spineActor.walkDistance * spineActor.walkSpeed, 0f), 2f, dt)
            else motionState.moveTo(Vector2(0f), 2f, dt)
            val entry = spineActor.trackEntries[0]
            if (!duck && !splashed && entry != null) {
                // Counts frames at 30 fps: from frame 39 on (trackTime above about 1.3 s), the
                // splash appears 234.37 units ahead.
                if ((entry.trackTime * 30).toInt() > 38) {
                    splashed = true
                    splashActor.worldX = spineActor.worldX + 234.37498f
                    splashActor.worldY = 10f
                    splashActor.worldZ = spineActor.worldZ
                    splashActor.visible = true
                    splashSpine.setAnimation(0, "animation", false, false)
                }
            }
            if (entry == null || entry.isComplete) {
                // When the jump ends, the human's worldX moves by that same 234.37, to where the
                // splash appeared.
                if (!duck) spineActor.worldX += 234.37498f
                finish()
            }
        }

        /**
         * Runs from the handler post made in execute, not from update.
         */
        private fun playSplash() {
            controller.startSound(splashSound)
            splashActor.visible = true
            splashSpine.getState().clearTrack(0)
            splashSpine.getState().setAnimation(0, "animation", false)
        }

        override fun execute() {
            val prefix = if (duck) "duck" else "swimming"
            val animationName = spineActor.currentAnimations[0]
            val delay: Long
            val factor: Float
            val splashOffset: Int
            // The jump follows the animation on track 0, and a run gives shorter timings. delay is
            // the human's sound delay in ms, while factor and splashOffset only serve the duck.
            if (animationName.contains("run")) {
                trackQueue.play(0, "$prefix/jump_after_run", false)
                delay = 850
                factor = 250f
                splashOffset = 40
            } else {
                trackQueue.play(0, "$prefix/jump_water", false)
                delay = 1800
                factor = 280f
                splashOffset = 60
            }
            if (duck) {
                splashActor.worldX = spineActor.worldX + factor
                splashActor.worldY = 10f
                splashActor.worldZ = spineActor.worldZ - 1
                // Splash offset is given in frames at 30 fps
                val splashDelay = splashOffset / 30.0f
                // Throws if ThreadProvider returns no handler.
                val thread = checkNotNull(ThreadProvider.handler())
                // 40 frames give 1.333 s, posted as 1333 ms; 60 frames give 2000 ms.
                thread.postDelayed({ playSplash() }, (splashDelay * 1000L).toLong())
            } else controller.scheduleSound(delay, splashSound)
        }

    }

    inner class DuckSlideAction(private val offset: Int) : ActorCommand() {
        private val name = "duckSlide"
        override fun describe() = name
        override fun update(dt: Float) {
            // Brakes toward zero at rate 0.3 while the idle loop plays. The action ends on
            // crossing targetX or once horizontal speed drops below 0.1, so stopping short of the
            // target also ends it.
            motionState.moveTo(Vector2(0f), 0.3f, dt)
            if (speed > 0 && spineActor.worldX >= targetX || speed < 0 && spineActor.worldX <= targetX) finish()
            else if (abs(motionState.velocity.values[0]) < 0.1f) finish()
        }

        override fun execute() {
            val navNode = navigation.getNode(18).position
            // The offset is not scaled here, unlike the human swim distances.
            targetX = navNode.values[0] + offset
            speed = targetX - spineActor.worldX
            trackQueue.play(0, "duck/swimming_idle", true)
        }
    }

    inner class DuckSwimAction(private val offset: Int) : ActorCommand() {
        private val name = "duckSwim"
        override fun describe() = name
        override fun update(dt: Float) {
            // Accelerates toward 2.5 × walkSpeed in the direction given by the sign of speed.
            motionState.moveTo(Vector2(spineActor.walkSpeed * 2.5f * sign(speed), 0f), 2f, dt)
            if (speed > 0 && spineActor.worldX >= targetX) finish()
            else if (speed < 0 && spineActor.worldX <= targetX) finish()
        }

        override fun execute() {
            val navNode = navigation.getNode(18).position
            targetX = navNode.values[0] + offset
            speed = targetX - spineActor.worldX
            trackQueue.play(0, "duck/swimming", true)
        }
    }

    inner class DuckSitBackAction(private val offset: Int) : ActorCommand() {
        private val name = "duckSitBack"
        override fun describe() = name
        override fun update(dt: Float) {
            // Uses the same stop rules as DuckSlideAction; only the loop differs, and getBlendTime
            // mixes it in over 0.8 s.
            motionState.moveTo(Vector2(0f), 0.3f, dt)
            if (speed > 0 && spineActor.worldX >= targetX || speed < 0 && spineActor.worldX <= targetX) finish()
            else if (abs(motionState.velocity.values[0]) < 0.1f) finish()
        }

        override fun execute() {
            val navNode = navigation.getNode(18).position
            targetX = navNode.values[0] + offset
            speed = targetX - spineActor.worldX
            trackQueue.play(0, "duck/swimming_idle2", true)
        }
    }

    inner class DuckFlipAction(private val mode: Int) : ActorCommand() {
        private val name = "duckFlip"
        override fun describe() = name
        override fun update(dt: Float) {
            // Keeps braking him to zero while the turn plays.
            motionState.moveTo(Vector2(0f), 0.2f, dt)
        }

        override fun execute() {
            var direction = 1
            if (mode == 1) direction = 2
            // If he already faces the wanted direction, the action finishes at once.
            if (direction2 != direction) {
                // The turn takes two rotation passes. direction2 flips when the first completes,
                // the second starts with zero mix, and finish is posted to the stage after the
                // second completes instead of being called inside the callback.
                val entry = trackQueue.play(0, "duck/rotation", false)
                entry?.runOnComplete {
                    direction2 = direction
                    val rotationEntry = trackQueue.play(
                        0, ActorTrackData(
                            "duck/rotation",
                            false,
                            false,
                            true
                        )
                    )
                    rotationEntry?.setMixDuration(0f)
                    rotationEntry?.runOnComplete {
                        landscapeView.stage.post {
                            finish()
                        }
                    }
                }
            } else finish()
        }
    }

    inner class DuckComeAshoreAction : ActorCommand() {
        private val name = "duckComeAshore"
        override fun describe() = name
        override fun update(dt: Float) {
            val entry = spineObject.getState().getCurrent(0)
            // Drifts at 33 units per second, without the 1.5625 scale used for the human.
            if (entry?.animationName == "duck/get_out_of_water") spineActor.worldX -= 33 * dt
            val e = spineActor.trackEntries[0]
            if (e != null && e.isComplete) finish()
        }

        override fun execute() {
            // Zero the x and z components
            val transform = motionState.velocity
            val zero = Vector2(0f)
            transform.values[0] = zero.values[0]
            transform.values[2] = zero.values[1]
            trackQueue.play(0, "duck/get_out_of_water", false)
        }
    }

    /** Puts on the skin picked for the scene (itemName) while he is still in the house. */
    inner class Pose : ActorCommand() {
        override fun describe() = "pose"

        override fun execute() {
            spineObject.skeleton.setSkin(checkNotNull(getGrandpaActor().itemName))
            // The setup pose is reapplied after the skin change, so slot attachments follow the
            // new skin.
            spineObject.skeleton.setToSetupPose()
            finish()
        }
    }

    inner class HomeRunOutAction : ActorCommand() {
        private val name = "homeRunOut"
        override fun finish() {
            super.finish()
            // Drops the pseudoZ override set in execute.
            spineActor.pseudoZ = Float.NaN
        }

        override fun describe() = name
        override fun update(dt: Float) {
            val entry = spineActor.trackEntries[0]
            if (entry == null) finish()
            else {
                // Ends 0.6 s before the animation ends; e.g. a 2 s run-out finishes once trackTime
                // passes 1.4 s.
                val duration = entry.trackTime + entry.trackRemainingTime
                if (entry.isComplete || entry.trackTime > duration - 0.6f) finish()
            }
        }

        override fun execute() {
            // Faces direction 2, stands at node 2 with one more than NewYearLandscape.pseudoZ, and
            // becomes visible.
            direction2 = 2
            val navNode = navigation.getNode(2).position
            spineActor.worldX = navNode.values[0]
            spineActor.worldY = 0f
            spineActor.worldZ = navNode.values[1]
            spineActor.pseudoZ = NewYearLandscape.pseudoZ + 1
            spineActor.visible = true
            trackQueue.play(0, "home_out/home_out_run", false)
            // The house plays its run-out door animation, then is set back to its idle loop.
            getGrandpaActor().villageModel.getHouse().playAnimation("open_home_out_run", unitScale)
            getGrandpaActor().villageModel.getHouse().setAnimation("idle", unitScale, true)
        }
    }

    inner class DuckSetModeRunAction : ActorCommand() {
        private val name = "duckSetModeRun"
        override fun describe() = name
        override fun execute() {
            // The duck walk-in has no run-out to reveal him, so this makes him visible. Setting
            // modeAnimation then drives both the animation choice and the speed calculator.
            spineActor.visible = true
            startRunning()
            modeAnimation = "duck/run"
            finish()
        }
    }

    inner class DuckSetModeWalkAction : ActorCommand() {
        private val name = "duckSetModeWalk"
        override fun describe() = name
        override fun execute() {
            // Same as the run switch, with walking and the duck walk animation.
            spineActor.visible = true
            startWalking()
            modeAnimation = "duck/walk"
            finish()
        }
    }

    inner class DuckQuackAction : ActorCommand() {
        private val name = "duckQuack"
        override fun describe() = name
        override fun update(dt: Float) {
            // Slows motion to 0.2 while waiting on the quack track, restoring the previous scale
            // every frame.
            val motionSpeed = motionState.scale
            motionState.scale = 0.2f
            simpleStateUpdateWaitTrack(0, dt)
            motionState.scale = motionSpeed
        }

        override fun execute() {
            trackQueue.play(0, "duck/krya_krya", false)
        }
    }

    companion object {
        /**
         * onRainEvent treats these classes as scene states; it excludes the four on-land ones from
         * the route out of the water.
         */
        private val stateClasses = arrayOf(
            JumpAction::class,
            SurfaceAction::class,
            SwimAction::class,
            DiveAction::class,
            TryWaterAction::class,
            ComeAshoreAction::class,
            HomeRunOutAction::class,
            DuckSetModeRunAction::class,
            DuckSetModeWalkAction::class,
            DuckComeAshoreAction::class,
            DuckSwimAction::class,
            DuckFlipAction::class,
            DuckSlideAction::class,
            DuckSitBackAction::class,
            DuckQuackAction::class
        )
    }
}
