/*
 * Runs a scripted chicken actor that wanders between navigation nodes, pecking and idling, and
 * flees along fixed node chains when disturbed. Disturbances come from a stage press within 40
 * units, a "book_fall" event within 100 units, a cat or dog entering its approach radius, and an
 * expiring pause timer; each one ends in runAway. currentNode is the shared state: moveToNode,
 * scatter and onTurn write it, and runAway picks its escape chain from it. onInit registers the
 * stage motion and event bus listeners that onDispose removes again.
 */
package chicken

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.IdleCommand
import app.actor.command.MoveAction
import app.actor.command.SetMode
import app.actor.command.StartMove
import events.EventBus
import geom.Transform
import geom.Vector2
import kotlin.math.sqrt
import kotlin.random.Random
import landscape.spine.ActorTrackData
import nav.Navigation
import rs.core.log
import rs.lib.mp.pixi.RsMotionEvent
import util.Debug
import util.GeomUtil
import village.ScriptSpineActor

class Chicken : ScriptSpineActor("chicken"), EventBus.Listener {
    /**
     * Countdown for startPauseTimer; zero or below means no timer is running, and update only
     * counts down while it is positive.
     */
    private var pauseTimeLeft: Int = 0
    /**
     * Starts at 25, the node that runAway treats as home; onStateChanged also measures walking
     * speed against node 25.
     */
    var currentNode: Int = 25
        private set
    /**
     * Escape targets from node 25; runAway picks one of them at random.
     */
    private val nodeChoices: List<Int> = listOf(27, 28)

    init {
        motionState.setRate(4f)
    }

    companion object

    private fun computeMoveVector(node: Int): Vector2 {
        // Multiplying by (1, 0.2) keeps x and shrinks y to a fifth, so offsets spread mostly
        // sideways; for example (60, 80) becomes (60, 16).
        var moveVector = Vector2.random(100f).mul(Vector2(1f, 0.2f))
        when (node) {
            34 -> {
                // At node 34 y is forced to zero or below; at node 5 it is forced to zero or above
                // and pushed 20 further, so a y of -16 becomes 36.
                moveVector.values()[1] = -Math.abs(moveVector.values()[1])
            }

            5 -> {
                moveVector.values()[1] = Math.abs(moveVector.values()[1])
                moveVector.values()[1] += 20f
            }
        }
        return moveVector
    }

    private fun checkNearPoint(point: Vector2, dist: Float, schedule: Boolean) {
        // Presses pass true and are checked even while running; other callers are ignored in run
        // mode.
        if (!schedule && this.isRunMode) return
        val parent = landscapeActor.parent
        val local = point
        // The point is converted into the parent's coordinates so it can be compared with the
        // actor's x and y; with no parent it is used unchanged.
        parent?.globalToLocal(local, point)
        val d = GeomUtil.distance(point.values()[0], point.values()[1], landscapeActor.getX(), landscapeActor.getY())
        if (d < dist) {
            runAway()
        }
    }

    /**
     * Repeating the current node only moves; a new one records it and animates first. Then
     * comes an optional peck of 1 to 3 s, and one or two idle-then-peck rounds, since nextInt's
     * upper bound is exclusive.
     */
    private fun moveToNode(node: Int) {
        // Computed once before the branch, so both the plain move and the animated move use the
        // same offset.
        val moveVector = computeMoveVector(node)
        if (node == currentNode) {
            enqueueCommand(MoveAction(node, moveVector))
        } else {
            currentNode = node
            enqueueCommand(AnimateCommand(node, moveVector, true))
        }
        if (tickSource.nextBoolean()) {
            enqueueCommand(PeckAction(Random.nextInt(1000, 3000)))
        }
        val steps: Int = tickSource.nextInt(1, 3)
        var i = 0
        while (i < steps) {
            val r = Random
            // Each round idles for 3000 to 5999 and then pecks for 5000 to 8999.
            enqueueCommand(IdleCommand(r.nextInt(3000, 6000)))
            enqueueCommand(PeckAction(r.nextInt(5000, 9000)))
            i++
        }
    }

    private fun onStageMotion(e: RsMotionEvent?) {
        // The parameter is nullable, so a null event throws here.
        e as RsMotionEvent
        // Every motion event is marked consumed, including ones far from the chicken.
        e.consumed = true
        if (e.isDown() && !e.isCanceled() && landscapeActor.parent != null) {
            val stagePoint = Vector2(e.x, e.y)
            // Passing true lets a tap scare the chicken even if it is already running.
            checkNearPoint(stagePoint, 40f, true)
        }
    }

    /**
     * Pending commands are dropped first so the escape runs next instead of after queued idling.
     * Each starting node has its own escape chain, and any other value enqueues nothing.
     */
    private fun runAway() {
        if (this.isDebugEnabled && Debug.enabled) {
            log("===" + landscapeActor.getName() + ".runAway()")
        }
        commandQueue.clear()
        when (currentNode) {
            25 -> {
                // Each of 27 and 28 is equally likely.
                val node = nodeChoices.random(Random)
                enqueueCommand(MoveAction(node, MoveAction.MoveMode.MOVE))
            }

            34 -> {
                // From 34 the chicken runs 3, then 26, then 28; from 5 it runs 18, then 28.
                enqueueCommand(MoveAction(3, MoveAction.MoveMode.MOVE))
                enqueueCommand(MoveAction(26, MoveAction.MoveMode.MOVE))
                enqueueCommand(MoveAction(28, MoveAction.MoveMode.MOVE))
            }

            5 -> {
                enqueueCommand(MoveAction(18, MoveAction.MoveMode.MOVE))
                enqueueCommand(MoveAction(28, MoveAction.MoveMode.MOVE))
            }
        }
    }

    override fun onReset() {
        // With no spine state nothing is enqueued.
        if (spineObject.getState().isNull) return
        // Outside play mode the chicken only idles for 3000 to 5999; in play it wanders again at
        // currentNode, which enqueues a plain MoveAction because the node is unchanged.
        if (!landscapeView.landscape.isPlay) {
            enqueueCommand(IdleCommand(Random.nextInt(3000, 6000)))
        } else {
            moveToNode(currentNode)
        }
    }

    /**
     * The pause timer is cleared here so an earlier startPauseTimer cannot trigger runAway
     * mid-graze.
     */
    fun graze(node: Int) {
        if (this.isDebugEnabled && Debug.enabled) {
            log("===" + landscapeActor.getName() + ".graze()")
        }
        pauseTimeLeft = 0
        startWalking()
        commandQueue.clear()
        moveToNode(node)
    }

    val isIdle: Boolean
        get() {
            // True only when the nearest navigation node is currentNode and the chicken is not
            // running.
            val nearestNode = Navigation.findNodeIndex(navigation, actorPosition)
            return (currentNode == nearestNode && !this.isRunMode)
        }

    fun onBookFall(event: EventBus.Event) {
        if (event.type() == "book_fall") {
            if (this.isRunMode) return
            // Throws if the event carries no source actor.
            val source = checkNotNull(event.source())
            val vector = actorPosition.sub(source.actorPosition)
            val d = sqrt(vector.values()[0] * vector.values()[0] + vector.values()[1] * vector.values()[1])
            // For example an offset of (60, 80) gives a distance of 100, which is not below 100,
            // so the chicken stays.
            if (d < 100f) {
                runAway()
            }
        }
    }

    fun runTo(node: Int) {
        if (this.isDebugEnabled && Debug.enabled) {
            log("===" + landscapeActor.getName() + ".runTo()")
        }
        val moveVector = computeMoveVector(node)
        // The queue is rebuilt as start moving, move to the node with the random offset, then
        // switch back to walk mode.
        commandQueue.clear()
        enqueueCommand(StartMove(true))
        val moveAction = MoveAction(node, MoveAction.MoveMode.MOVE_OFFSET)
        moveAction.offset = moveVector
        enqueueCommand(moveAction)
        enqueueCommand(SetMode("walk"))
    }

    fun scatter(node: Int) {
        if (this.isDebugEnabled && Debug.enabled) {
            log("===" + landscapeActor.getName() + ".scatter(" + node + ")")
        }
        // Places the chicken at once, with no commands: the node position plus a random offset,
        // shifted by worldOffset, with the second component going to world Z.
        val point = navigation.getNode(node).position.add(computeMoveVector(node))
        landscapeActor.setWorldX(point.values()[0] + worldOffset.values()[0])
        landscapeActor.setWorldZ(point.values()[1] + worldOffset.values()[1])
        currentNode = node
    }

    override fun onApproachEntered(data: ScriptSpineActor.ApproachData) {
        val otherThing = checkNotNull(data.cachedActor)
        // Any other approaching actor is ignored.
        when (otherThing.getName()) {
            "cat" -> {
                runAway()
            }

            "dog" -> {
                runAway()
            }
        }
    }

    fun startPauseTimer(time: Int) {
        // A running timer is not restarted, and a time of zero or less leaves it off.
        if (pauseTimeLeft > 0) return
        pauseTimeLeft = time
    }

    /**
     * Turning into one of nodeChoices resets currentNode to 25, so a later runAway
     * takes the branch for 25.
     */
    override fun onTurn(destination: Int) {
        if (nodeChoices.contains(destination)) {
            startWalking()
            currentNode = 25
        } else if (destination == 25 || destination == 34) startWalking()
    }

    override fun onStateChanged(action: ActorCommand) {
        super.onStateChanged(action)
        // An exact class match, so subclasses of MoveAction are skipped.
        if (action::class != MoveAction::class) return
        if (spineActor.baseName != "walk") return
        val idleSpot = navigation.getNode(25).position
        val vector = actorPosition.sub(idleSpot)
        val d = sqrt(vector.values()[0] * vector.values()[0] + vector.values()[1] * vector.values()[1])
        // More than 200 units from node 25 the chicken walks at triple speed, for example at 250
        // units; closer it uses the base walk speed.
        setWalkSpeed(if (d > 200f) spineActor.walkSpeed * 3 else spineActor.walkSpeed)
    }

    override fun onDispose() {
        super.onDispose()
        // Removes the same listener and bus registration that onInit added.
        landscapeView.landscape.requireStage().onMotion.remove(::onStageMotion)
        landscapeContext.eventBus.removeListener(this)
    }

    override fun onInit() {
        super.onInit()
        spineObject.skeleton.setSkin("")
        landscapeActor.setVisible(true)
        setWalkSpeed(spineActor.walkSpeed)
        // Faces direction 1 or 2 with equal chance.
        setDirection2(if (!tickSource.nextBoolean()) 2 else 1)
        stopActorMotion()

        landscapeView.landscape.requireStage().onMotion.add(::onStageMotion)
        landscapeContext.eventBus.addListener("book_fall", this)
        // A cat within 70 or a dog within 110 triggers onApproachEntered and so runAway.
        addApproach(ScriptSpineActor.ApproachData("cat", 70f))
        addApproach(ScriptSpineActor.ApproachData("dog", 110f))
    }

    /**
     * pauseTimeLeft is in the same units as deltaTime. Crossing zero on this frame triggers a
     * single runAway before the base update runs.
     */
    override fun update(deltaTime: Long) {
        if (pauseTimeLeft > 0) {
            // The Long delta is truncated to Int before it is subtracted.
            pauseTimeLeft -= deltaTime.toInt()
            if (pauseTimeLeft <= 0) {
                runAway()
            }
        }
        super.update(deltaTime)
    }

    override fun onEvent(e: Any?) {
        // Throws if the event is not an EventBus.Event.
        onBookFall(e as EventBus.Event)
    }

    /**
     * Inner class, so it drives the chicken's own motionState, landscapeActor and trackQueue; time
     * counts down in milliseconds.
     */
    inner class PeckAction(private var time: Int) : ActorCommand() {
        override fun describe(): String {
            return animationName
        }

        private val animationName = "peck"

        override fun update(deltaTime: Float) {
            // Each frame eases the motion state toward a zero transform at the current rate.
            motionState.moveTo(Transform(0f), motionState.getRate(), deltaTime)
            // At most 50 ms comes off per frame, so a long frame of 0.2 s takes 50, not 200, and a
            // 3000 peck lasts at least 60 frames.
            time -= Math.min(50, (deltaTime * 1000f).toInt())
            if (time <= 0) {
                finish()
            }
        }

        override fun execute() {
            landscapeActor.setVisible(true)
            // Starts the looping peck animation on track 0.
            trackQueue.setAnimation(0, ActorTrackData("peck/default", true))
        }
    }

    /**
     * Peck to idle and idle to peck both blend over 1; other pairs use the base blend time.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        when {
            (cur == "peck/default" && next == "idle/default") -> {
                return 1f
            }

            (cur == "idle/default" && next == "peck/default") -> {
                return 1f
            }
        }
        return super.getBlendTime(cur, next)
    }
}
