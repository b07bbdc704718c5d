/*
 * Moves a skier across the screen along a navigation route. Placement puts the actor just past one
 * stage edge and queues a route to the far end node. Chained non-looping clips drive the facing
 * angle and a per-frame speed, and each finished sequence picks the next clip. Bus events
 * "beware_road" and "disappear" toggle roadWarning, which slows and steers the walk clip.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import events.EventBus
import geom.Vector2
import math.MathUtils
import landscape.spine.SpineActor
import rs.core.log
import rs.lib.mp.spine.SpineTrackEntry

class SkiingScene : GrandpaBaseScene("grandpa_ski"), EventBus.EventListener {
    private val walkAnims = arrayOf("ski/push2", "ski/walk2", "ski/walk")
    /**
     * Set via setRoute before onStart; "run_through" means push clips, no skin, and a
     * FinishCommand queued right after the route.
     */
    private var runMode: String? = null
    private var currentAnim = "ski/push2"
    private var roadWarning = false

    fun setRoute(mode: String?) {
        runMode = mode
    }

    override fun onActivate() {
        super.onActivate()
        // chooseAnimation must run first because updateSpeed reads currentAnim.
        chooseAnimation()
        updateSpeed()
    }

    override fun getFacingAngle(): Float {
            val current = spineObject.state.getCurrent(0)
            if (current == null) return 0f

            val animName = current.animationName
            val pos = current.trackTime
            if (animName == "ski/walk") {
                val navRoute = navigation.project(actorPosition)
                if (roadWarning) {
                    return  -0.1f * (actorPosition.data[1] - navRoute.data[1] - 20)
                } else {
                    val v = 0.1f * (actorPosition.data[1] - navRoute.data[1])
                    val posLeft = getFrameRange(10, 21)
                    val posRight = getFrameRange(32, 43)
                    // In the frame windows 10–21 and 32–43 the body swings left or right, and v
                    // corrects toward the route; 5 units off at frame 15 gives -1 - 0.5 = -1.5.
                    return if (posLeft.contains(pos)) -1f - v else if (posRight.contains(pos)) 1f - v else -v
                }
            }
            return super.getFacingAngle()
        }

    override fun dispose() {
        super.dispose()
        activityController.unsubscribe(this)
    }

    override fun onEvent(e: Any?) {
        // Any payload that is not an EventBus.Event fails the cast.
        handleEvent(e as EventBus.Event)
    }

    override fun onReset() {
        // Rebuilds navigation from the context's route nodes, sends an actor with positive worldX
        // out past the right edge and any other actor out past the left, then finishes after that
        // route.
        setNavigation(landscapeContext.navigation.createNavigation(landscapeContext.getRouteNodes()))

        if (landscapeActor.worldX > 0) {
            placeSki(landscapeView.stage.width.toFloat())
        } else {
            placeSki(0f)
        }
        enqueueCommand(FinishCommand())
    }

    private fun chooseAnimation() {
        if (runMode == "run_through") {
            val animName = "ski/push2"
            currentAnim = animName
            // A count below 2 still queues exactly one clip, because playSequence always plays the
            // final entry.
            playSequence(animName, tickSource.nextInt(2))
        } else {
            currentAnim = walkAnims[tickSource.nextInt(walkAnims.size)]
            playSequence(currentAnim, tickSource.nextInt(2, 5))
        }
    }

    private fun playSequence(anim: String, count: Int) {
        currentAnim = anim
        // Queues count - 1 plays and then a last one that carries the completion hook; count 3
        // gives i = 0 and 1 plus the final, three plays in all.
        for (i in 0 until count - 1) {
            trackQueue.play(0, anim, false, i > 0)
        }
        val e = trackQueue.play(0, anim, false, true)
        // The hook restarts chooseAnimation through onSequenceEnd, so clips keep chaining while
        // the scene runs.
        e?.runOnComplete { onSequenceEnd() }
    }

    private fun placeSki(px: Float) {
        val point = Vector2(px, 0f)
        // Side 1 means the requested screen X lies in the right half of the stage.
        val side = if (px > landscapeView.stage.width * 0.5f) 1 else 0
        // The Z snap to the route and the screen X placement each read the actor's current
        // position, so the pair repeats five times to settle together.
        repeat(5) {
            val local = Vector2(landscapeActor.worldX, landscapeActor.worldZ)
            val t = navigation.project(local)
            landscapeActor.worldZ = t.data[1]
            val global = container.globalToLocal(point)
            landscapeActor.setScreenX(global.data[0])
        }
        // The actor is pushed 45 units further out and routed to the opposite end node, 50 units
        // back inward; direction2 1 heads for endNodeIndex, 2 for startNodeIndex.
        if (side == 1) {
            val current = landscapeActor
            current.setWorldX(current.getWorldX() + 45f)
            direction2 = 1

            enqueueCommand(RouteToNodeSki(navigation.endNodeIndex, Vector2(-50f, 0f)))
        } else {
            val current = landscapeActor
            current.setWorldX(current.getWorldX() - 45f)
            direction2 = 2
            enqueueCommand(RouteToNodeSki(navigation.startNodeIndex, Vector2(50f, 0f)))
        }
        updateSpeed()
    }

    private fun updateSpeed() {
        val sign = MathUtils.directionSign(direction2).toFloat()
        val factor = 0.5f
        // For push2 this gives 0.8 * 0.5 * 12 = 4.8 along X, signed by direction2.
        val speed = sign * 0.8f * factor
        motionState.velocity.values[2] = 0f
        val v = when (currentAnim) {
            "ski/push2" -> 12f
            "ski/walk2" -> 8f
            "ski/walk" -> 5f
            else -> 0f
        }
        motionState.velocity.values[0] = speed * v
    }

    fun handleEvent(e: EventBus.Event) {
        if (isDebugEnabled) log("===" + landscapeActor.getName() + ".onEvent(" + e.type + ")")
        val eventName = e.type
        if (eventName == "beware_road") {
            roadWarning = true
            val entry = spineActor.getTrackEntries()[0]
            // Removes the listener of the current track 0 entry and then queues four walk clips,
            // whose final hook resumes the chain.
            entry?.removeListener()
            playSequence("ski/walk", 4)
        } else if (eventName == "disappear") {
            // A disappear event without a source throws; only the actor named tractor clears the
            // warning.
            val event = e.source ?: throw IllegalStateException("Required value was null.")
            if (event.landscapeActor.getName() == "tractor") {
                roadWarning = false
            }
        }
    }

    override fun onStart() {
        motionState.setInertiaMode(SpineActor.InertiaMode.INERTIA)
        motionState.inertia = 0.5f
        // Start route through nodes 24, 5, 1, 21 and 22; onReset replaces it.
        setNavigation(landscapeContext.navigation.createNavigation(listOf(24, 5, 1, 21, 22)))
        motionState.setAutoStop(false)
        // Speed of the push phases of each ski animation; NaN for other animations
        spineActor.setSpeedCalculator { animName: String, _: Float ->
            val entry =
                spineObject.state.getCurrent(0)
                    ?: throw IllegalStateException("Required value was null.")
            val pos = entry.trackTime
            // Clips not listed return NaN. Inside the listed frame windows, speed follows
            // updateSpeed's table, and walk drops to 2.5 under a road warning; outside them it is
            // 0.
            var v = Float.NaN
            if (animName.equals("ski/push2")) {
                when (true) {
                    getFrameRange(4, 13).contains(pos) -> {
                        v = 12f
                    }

                    getFrameRange(48, 60).contains(pos) -> {
                        v = 12f
                    }

                    else -> {
                        v = 0f
                    }
                }
            } else if (animName.equals("ski/walk2")) {
                when (true) {
                    getFrameRange(4, 14).contains(pos) -> {
                        v = 8f
                    }

                    getFrameRange(33, 44).contains(pos) -> {
                        v = 8f
                    }

                    else -> {
                        v = 0f
                    }
                }
            } else if (animName.equals("ski/walk")) {
                when (true) {
                    getFrameRange(10, 21).contains(pos) -> {
                        v = if (roadWarning) 2.5f else 5f
                    }

                    getFrameRange(32, 46).contains(pos) -> {
                        v = if (roadWarning) 2.5f else 5f
                    }

                    else -> {
                        v = 0f
                    }
                }
            }
            v
        }
        getGrandpaActor().setSkinName(if (runMode == "run_through") null else "sport2")
        stopActorMotion()
        if (runMode == "run_through") {
            placeSki(0f)
            enqueueCommand(FinishCommand())
        } else {
            // Value 0 enters from the left edge, 1 from the right.
            val mode = tickSource.nextInt(2)
            if (mode != 0) {
                if (mode == 1) {
                    placeSki(landscapeView.stage.width.toFloat())
                }
            } else {
                placeSki(0f)
            }
        }
        activityController.subscribe("beware_road", this)
        activityController.subscribe("disappear", this)
    }

    /**
     * Converts frame numbers at 30 per second into track seconds, so 10..21 becomes about
     * 0.333..0.7.
     */
    private fun getFrameRange(from: Int, to: Int) = from / 30f..to / 30f

    private fun onSequenceEnd() {
        if (isRunning) chooseAnimation()
    }

    /**
     * Moves it creates through createMove are MoveSki.
     */
    class RouteToNodeSki(id: Int, delta: Vector2) :
        AnimateCommand(id, delta, true) {
        private val describe = "routeToNodeSki($id, $delta)"
        override fun describe(): String = describe

        override fun createMove(
            nodeIndex: Int,
            mode: MoveAction.MoveMode
        ): MoveAction {
            return MoveSki(nodeIndex, mode)
        }
    }

    class MoveSki(nodeIndex: Int, moveMode: MoveAction.MoveMode) :
        MoveAction(nodeIndex, moveMode) {

        override fun describe(): String {
            return "moveSki(dst=" + destination + ", " + mode + ")"
        }

        /**
         * The actor is made visible and the move starts from its current world X and Z, with no
         * path planning, always returning true.
         */
        override fun startMove(pathIndex: Int): Boolean {
            actor.landscapeActor.setVisible(true)
            startPos = Vector2(actor.landscapeActor.getWorldX(), actor.landscapeActor.getWorldZ())

            return true
        }
    }
}
