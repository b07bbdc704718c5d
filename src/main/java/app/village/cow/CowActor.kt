/*
 * Runs a cow actor as a queue of commands. placeOnStart places the actor by startType or graze
 * mode, queues its opening moves and subscribes to the "cow_init_milk" and "cow_finish_milk"
 * activity events. Those events reach handleMilkEvent, which clears the queue and either places
 * the cow by the milk node or walks it there. decideNextTask then picks follow-up work: random
 * moos while milking, or otherwise leaving, walking to another route node, or grazing in steps.
 * The milking, milkDone and grazeMode fields are the shared state linking event handling to task
 * choice, so setGrazeMode only takes effect if called before placeOnStart.
 */
package app.village.cow

import landscape.spine.ActorTrackData
import animal.ScriptActor
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.DelayCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.StayCommand
import app.actor.command.StopMove
import rs.core.log
import events.EventBus
import app.grandma.MilkCowScene
import v4.WeightedRandom
import v6.Vector2
import kotlin.math.min
import kotlin.random.Random

class CowActor(
    private var startType: Int,
) : CowScript(),
    EventBus.EventListener {
    /**
     * True from a "cow_init_milk" event until "cow_finish_milk"; decideNextTask uses it to choose
     * between the milking branch and the roaming branch.
     */
    private var milking = false

    /**
     * Set only by the callback queued in the approach path of handleMilkEvent, so it stays false
     * when the event value has bit 0 set; reset by both milk events and by clearMilkDone.
     */
    private var milkDone = false
    /**
     * Counts moos chosen during the current milking and is reset by each "cow_init_milk";
     * decideNextTask uses it to raise the chance of the big moo.
     */
    private var mooCount = 0
    /**
     * Only the value "far_graze" is tested; any other value, including null, selects the normal
     * behaviour.
     */
    private var grazeMode: String? = null

    private val cow: Cow
        get() = getActor() as Cow

    /**
     * Adds the two pasture step animations played by WalkStep1Action and WalkStep2Action to the
     * parent's skipped set.
     */
    override fun getSkippedAnimations(): Set<String?> = super.getSkippedAnimations() + setOf("pasture/default_1_step", "pasture/default_2_step")

    /**
     * The listener is removed before the parent's teardown so no milk event arrives while the
     * script is being disposed.
     */
    override fun onDispose() {
        getActivityController().removeListener(this)
        super.onDispose()
        cow.setPositionToNodeWithOffset(1)
    }

    override fun onUpdate(millisecondsDelta: Long) {
        super.onUpdate(millisecondsDelta)
        // Converts milliseconds to seconds, e.g. a 16 ms frame gives dt 0.016.
        val dt = millisecondsDelta * 0.001f
        if (getCommandQueue().currentCommand is DelayCommand) {
            getMotionState().moveTo(Vector2(0f), 6f, dt)
            cow.setPositionToNodeWithOffset(2)
        }

        // The same repositioning also runs every frame while a move or stay command is current.
        if (getCommandQueue().currentType == MoveAction::class || getCommandQueue().currentCommand is StayCommand) {
            cow.setPositionToNodeWithOffset(2)
        }
    }

    fun isMilkDone(): Boolean = milkDone

    /**
     * Every incoming event is cast to EventBus.Event; placeOnStart subscribes this listener only
     * to the two milk event types.
     */
    override fun onEvent(event: Any) {
        handleMilkEvent(event as EventBus.Event)
    }

    fun handleMilkEvent(e: EventBus.Event) {
        if (isDebugEnabled() || getSpineActor().isDebugTracks()) log("===" + getActor().getName() + ".onEvent(" + e.type + ")")
        val type = e.type
        if (type == "cow_init_milk") {
            // The event value is read as unsigned bit flags, and only bit 0 is tested: an odd
            // value places the cow at the bucket at once, an even value makes it approach.
            val milkAttr = e.value.toUInt()
            val scene = e.getSender() as MilkCowScene
            milking = true
            milkDone = false
            mooCount = 0
            // Clearing first drops any queued walking or grazing, so the milking commands are the
            // next to run.
            getCommandQueue().clear() // clear all commands before milking starts
            if ((milkAttr and 1u) != 0u) {
                // The target is the navigation node numbered milkLength, moved by the scene's
                // bucket offset and then 80 units to the left.
                val v = getLandscapeContext().getNavigationGraph()
                    .getNode(scene.milkLength)
                    .getPosition()
                    .add(scene.updateBucketOffset())
                    .offsetX(-80f)
                getActor().setWorldPositionXZ(v)
                getTrackQueue().clearAll()
                setDirection2(2)
                enqueueCommand(StayCommand(true))
                // Forces the newly queued StayCommand to start within this call.
                getCommandQueue().ensureCurrentStarted()
            } else {
                // The sign of the X offset depends on the milk node: node 25 gives +80, any other
                // gives -80. For example, a bucket offset X of 30 with node 25 yields offsetV
                // (110, 0); the bucket offset's second value is ignored.
                val offsetX =
                    if (scene.milkLength ==
                        25
                    ) {
                        80f
                    } else {
                        -80f
                    }
                val offsetV = Vector2(scene.updateBucketOffset().getValues()[0] + offsetX, 0f)

                if (scene.milkLength ==
                    25
                ) {
                    // For node 25 the cow is first set 190 left and 100 back from node 11, then
                    // walks along its navigation to node 25, which placeOnStart added to the
                    // graph.
                    getActor().setWorldPositionXZ(getNavigation().getNode(11).getPosition().add(Vector2(-190f, -100f)))
                    setDirection2(2)
                    enqueueCommand(MoveAction(scene.milkLength, offsetV))
                    enqueueCommand(StopMove())
                    getCommandQueue().ensureCurrentStarted()
                } else {
                    // For any other milk node the cow is not repositioned and the approach is an
                    // AnimateCommand carrying the offset.
                    enqueueCommand(
                        AnimateCommand(
                            scene.milkLength,
                            offsetV,
                            true,
                        ),
                    )
                    enqueueCommand(StopMove())
                }

                // Queued after StopMove, so milkDone turns true only once the approach commands
                // ahead of it have finished.
                enqueueCallback {
                    milkDone = true
                }
            }
        } else if (type == "cow_finish_milk") {
            // Both flags are reset, so decideNextTask falls back to roaming once the queued moo
            // and the move to node 31 are done.
            milking = false
            milkDone = false
            getCommandQueue().clear() // clear all commands
            enqueueCommand(CowScript.PlayAnimation("idle/moo_2_big"))
            // Started directly rather than queued, so the walking head animation runs alongside
            // the queued moo.
            startAnimation("walk/default_head")
            enqueueCommand(MoveAction(31, MoveAction.MoveMode.MOVE))
        }
    }

    override fun clearMilkDone() {
        milkDone = false
    }

    override fun placeOnStart() {
        // Navigation is built over the route nodes plus node 25, so the milk node is
        // part of the cow's graph.
        setNavigation(getLandscapeContext().getNavigationGraph().createNavigation(getLandscapeContext().getRouteNodes() + 25))
        // The actor starts hidden, and within this method only far_graze makes it visible again.
        getActor().setVisible(false)
        setWalkSpeed(this.getSpineActor().getWalkSpeed())
        stopActorMotion()
        val navigation = getNavigation()
        if (startType == 0) {
            if (grazeMode == "far_graze") {
                // In far_graze the cow stands at X 700 at the depth of the first route node. It
                // then queues a slow walk followed by five step/delay cycles, giving 20 commands
                // with delays of 5000 each.
                getActor().setWorldZ(navigation.getNode(getLandscapeContext().getRouteNodes().first()).getPosition().getValues()[1])
                getActor().setWorldX(700f)
                setDirection2(1)

                enqueueCommand(SlowWalkAction())
                repeat(5) {
                    enqueueCommand(WalkStep1Action())
                    enqueueCommand(DelayCommand(5000))
                    enqueueCommand(WalkStep2Action())
                    enqueueCommand(DelayCommand(5000))
                }
            } else {
                setDirection2(1)
                getActor().setWorldZ(navigation.getNode(getLandscapeContext().getRouteNodes().first()).getPosition().getValues()[1])
                // Otherwise the cow enters from off-viewport side 2 while facing direction 1.
                getActor().setWorldX(getSpineActor().getOffViewportWorldX(2))

                // first route node that is not yet reached
                var nextId = 39
                // The loop keeps the last route node whose X lies left of the cow. For example,
                // with nodes at X 100, 300 and 500 and the cow at 350, it stops at 500 and keeps
                // the node at 300. If the first node is already at or right of the cow, 39 is
                // kept.
                for (node in getLandscapeContext().getRouteNodes()) {
                    if (navigation.getNode(node).getPosition().getValues()[0] >= getActor().getWorldX()) {
                        break
                    } else {
                        nextId = node
                    }
                }
                enqueueCommand(MoveAction(nextId, MoveAction.MoveMode.MOVE))
                enqueueCommand(SlowWalkAction())
            }
        } else if (startType == 1) {
            setDirection2(2)
            getActor().setWorldZ(navigation.getNode(getLandscapeContext().getRouteNodes().first()).getPosition().getValues()[1])
            getActor().setWorldX(getSpineActor().getOffViewportWorldX(1))

            var nextId = 31
            // The same search runs over the route nodes in reverse, stopping at the first node
            // at or left of the cow; 31 is the fallback.
            for (node in getLandscapeContext().getRouteNodes().reversed()) {
                // With the same nodes at X 100, 300 and 500 and the cow at 350, the reverse scan
                // passes the node at 500, stops at 300 and keeps the node at 500.
                if (navigation.getNode(node).getPosition().getValues()[0] <= getActor().getWorldX()) {
                    break
                } else {
                    nextId = node
                }
            }
            enqueueCommand(MoveAction(nextId, MoveAction.MoveMode.MOVE))
            enqueueCommand(SlowWalkAction())
        } else if (startType == 2) {
            // Start type 2 places the cow 150 units left of node 11, facing direction 2, and sends
            // it toward node 42.
            getActor().setWorldPositionXZ(getNavigation().getNode(11).getPosition())
            getActor().setWorldX(getActor().getWorldX() - 150f)
            setDirection2(2)
            enqueueCommand(AnimateCommand(42))
        } else {
            // An unknown start type throws before the listeners below are registered.
            throw IllegalArgumentException("Unknown start type: " + startType)
        }
        // These subscriptions are removed again in onDispose.
        getActivityController().addListener("cow_init_milk", this)
        getActivityController().addListener("cow_finish_milk", this)

        if (grazeMode == "far_graze") {
            getActor().setVisible(true)
        }
    }

    override fun decideNextTask() {
        // In far_graze nothing new is queued, so the cow stays idle once its scripted steps run
        // out.
        if (grazeMode == "far_graze") {
            return
        }
        if (milking) {
            // Nothing is queued until milking is done and the "grandma_milking" activity has
            // stopped. After that, half the time only the walking head animation restarts, and
            // mooCount is left unchanged.
            if (milkDone && !getActivityController().isRunning("grandma_milking")) {
                val rand = Random
                if (rand.nextFloat() < .5f) {
                    startAnimation("walk/default_head")
                    return
                }
                mooCount++
                val pick = rand.nextFloat()
                // The chance of the big moo rises by 0.2 per moo up to 0.8: 0.2 on the first, 0.4
                // on the second, and 0.8 from the fourth onward.
                val mooChance = min(.8f, mooCount * .2f)

                if (pick < mooChance) {
                    enqueueCommand(CowScript.PlayAnimation("idle/moo_2_big"))
                } else {
                    enqueueCommand(CowScript.PlayAnimation("idle/moo_1"))
                }
            }
        } else {
            val lifeTime = getElapsedTime()

            // Once elapsed time exceeds 180 the cow turns to direction 2 if needed, heads to node
            // 32 and finishes; the return keeps any further task from being queued.
            if (lifeTime > 180f) {
                if (direction2 ==
                    1
                ) {
                    enqueueCommand(ScriptActor.SetDirection(2))
                }
                enqueueCommand(AnimateCommand(32))
                enqueueCommand(FinishCommand())
                return
            }

            // With weights 2 and 1, the cow walks to another node about two thirds of the time and
            // grazes about one third.
            when (WeightedRandom(arrayOf(Pair(2f, 0), Pair(1f, 1))).pick()) {
                0 -> {
                    // walk to a random node other than the closest one
                    val nextId = getNavigation().findClosestNode(getActorPosition(), getLandscapeContext().getRouteNodes().toSet())
                    var pick = nextId
                    // The closest node is excluded by redrawing until a different node comes up,
                    // so the loop can end only if the route holds at least two distinct nodes.
                    while (pick == nextId) {
                        pick = getLandscapeContext().getRouteNodes().random(Random)
                    }
                    enqueueCommand(AnimateCommand(pick))
                    enqueueCommand(StopMove())
                }

                1 -> {
                    // go graze
                    for (i in 0..6) {
                        enqueueCommand(WalkStep1Action())
                        enqueueCommand(DelayCommand(getTickSource().nextLong(2000, 10000)))
                        enqueueCommand(WalkStep2Action())
                        enqueueCommand(DelayCommand(getTickSource().nextLong(2000, 10000)))
                    }
                    enqueueCommand(PastureStopAction())
                }
            }
        }
    }

    fun setGrazeMode(mode: String?) {
        grazeMode = mode
    }

    /**
     * Sets the speed factor to 0.6. If track 0 is already playing walk/default, that track's time
     * scale is rescaled at once so the walk visibly slows. The command finishes inside execute and
     * takes no update time.
     */
    inner class SlowWalkAction : ActorCommand() {
        override fun describe(): String = "setSlowWalk"

        override fun execute() {
            getSpineActor().setSpeedFactor(0.6f)
            if (getSpineActor().getCurrentAnimations()[0] == "walk/default") {
                getSpineActor().getTrackEntries()[0]
                    ?.setTimeScale(unitScale * getSpineActor().getSpeedFactor())
            }
            finish()
        }
    }

    /**
     * Plays the first step on track 0 without looping and calls beginStep(2). update waits on
     * track 0 and calls setPositionToNodeWithOffset(2) every frame.
     */
    inner class WalkStep1Action : ActorCommand() {
        override fun describe(): String = "walkStep1"
        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            cow.setPositionToNodeWithOffset(2)
        }

        override fun execute() {
            getTrackQueue().play(0, ActorTrackData("pasture/default_1_step", false))
            cow.beginStep(2)
        }
    }

    /**
     * Same as WalkStep1Action but for the second step animation, and it does not call beginStep.
     */
    inner class WalkStep2Action : ActorCommand() {
        override fun describe(): String = "walkStep2"
        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
            cow.setPositionToNodeWithOffset(2)
        }

        override fun execute() {
            getTrackQueue().play(0, ActorTrackData("pasture/default_2_step", false))
        }
    }

    /**
     * Plays the head-up animation on track 2 and waits for that track rather than track 0.
     */
    inner class PastureStopAction : ActorCommand() {
        override fun describe(): String = "walkPastureStop"
        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(2, dt)
        }

        override fun execute() {
            getTrackQueue().play(2, ActorTrackData("idle/head_up", false))
        }
    }

    companion object {
        /**
         * The range 8 to 12 is exposed through getBoundsSize and is not read inside this class.
         */
        private val boundsSize = 8f..12f

        fun getBoundsSize(): ClosedFloatingPointRange<Float> = CowActor.boundsSize
    }
}
