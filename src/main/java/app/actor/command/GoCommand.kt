/*
 * Plans a walk to a navigation node plus an offset, or to a fixed point. It builds a list of
 * smaller commands, inserts the list at the front of the actor's command queue and finishes at
 * once. The plan may hold these steps: a stand pose for dogs, a walk/run transition, a turn or
 * start-move, moves, a stop animation, a cycle wait and a run-to-walk switch. Disabling and
 * re-enabling turns brackets the whole plan. Call the setters before execute, because execute
 * reads the flags once to choose the plan.
 */
package app.actor.command

import animal.AnimalPose
import animal.ScriptDog
import geometry.Vector2
import util.MathUtils
import village.walk.ActorHelper
import kotlin.math.abs

class GoCommand(private val targetIndex: Int, private val offset: Vector2) : ActorCommand() {
    /**
     * targetIndex -1 marks that targetPoint, not a node, is the destination.
     */
    constructor(dstPoint: Vector2) : this(-1, Vector2()) {
        targetPoint = dstPoint
    }

    private var stop = false
    private var exact = false
    private var waitCycle = false
    private var runWalk = false
    private var turnDirection = 0

    /** Makes the moves of the walk: an [AnimateCommand] passes its own. */
    var createMove: (Int, MoveAction.MoveMode) -> MoveAction = ::MoveAction

    private fun addTurn(list: MutableList<ActorCommand>, direction: Int) {
        val scriptActor = actor
        if (scriptActor is ScriptDog) {
            list.add(scriptActor.TurnScript(direction))
        } else if (scriptActor is ActorHelper) {
            list.add(scriptActor.Turn(direction))
        }
    }

    override fun describe(): String {
        return if (targetIndex == -1) {
            "go($targetPoint, stop=$stop, exact=$exact, waitCycle=$waitCycle)"
        } else {
            "go($targetIndex, offset=$offset, stop=$stop, exact=$exact, waitCycle=$waitCycle)"
        }
    }

    override fun execute() {
        // An actor that is not spawned throws before anything is queued.
        if (!actor.spineActor.isSpawned()) throw IllegalArgumentException("Actor ${actor.spineActor.name} is not spawned")
        //start_move (may), turn?, move *1, end (may)
        val list = ArrayList<ActorCommand>()

        // A negative index is clamped to node 0, which then anchors moves toward a fixed point.
        val pointIndex = targetIndex.coerceAtLeast(0)
        // A fixed point becomes an offset from node 0, so the index-plus-offset moves still reach
        // it. For example, point (120, 0) with node 0 at (100, 0) gives offset (20, 0).
        var pointOffset = if (targetIndex < 0) targetPoint.sub(actor.navigation.getNode(pointIndex).position)
        else offset

        val target = if (targetIndex < 0) targetPoint
        else actor.navigation.getNode(targetIndex).position.add(pointOffset)

        //distance between previous point is big enough and what direction to turn
        val dx = (target.values[0]) - actor.actorPosition.values[0]
        val direction = MathUtils.directionOf(dx)
        // True only when there is real horizontal distance and the needed direction differs from
        // direction2; in that case a turn is queued instead of a start-move.
        val moving = abs(dx) > 1.0E-6f && direction != actor.direction2
        // A requested final facing (non-zero) that differs from the travel direction adds a turn
        // after the move.
        val turning = turnDirection != 0 && direction != turnDirection

        if (!turning) {
            //if we don't have a turn and target is near we don't do anything
            val epsilon = if (exact) 1e-6f else 5.0f
            if (abs(dx) < epsilon) {
                finish()
                return
            }
        }

        val scriptActor = actor
        val dog = if (scriptActor is ScriptDog) scriptActor else null
        // A dog that is not standing first gets its stand pose animation, if one exists.
        if (dog != null && dog.animal.pose != AnimalPose.STAND) {
            dog.animal.getPoseAnimation(AnimalPose.STAND)?.let { list.add(it) }
        }

        // The text before the first '/' of track 0's animation name is the state, so "walk/loop"
        // gives "walk". An empty state falls back to the base name.
        var state = actor.spineActor.currentAnimations[0].substringBefore('/')
        if (state.length == 0) {
            state = actor.spineActor.baseName
        }

        if (moving && actor.trackQueue.hasTrack(0) && listOf(
                "walk", "run" //only walk and run
            ).contains(state)
        ) {
            // A direction change during walk or run adds a transition aimed at the target when the
            // base mode differs from the playing state. Base walk gets run/run_walk and base run
            // gets run/walk_run.
            if (actor.spineActor.baseName != state) {
                //switch to the target state
                val s = actor.spineActor.baseName
                if (s == "walk") {
                    val animationAction = AnimationAction("run/run_walk")
                    animationAction.setTarget(target)
                    list.add(animationAction)
                } else if (s == "run") {
                    val animationAction = AnimationAction("run/walk_run")
                    animationAction.setTarget(target)
                    list.add(animationAction)
                }
            }
        }

        // From an idle, stand or empty state, a start-move is added instead; it runs when the base
        // mode is run.
        if (moving) {
            addTurn(list, direction)
        } else if (state == "idle") {
            list.add(StartMove(actor.spineActor.baseName == "run"))
        } else if (state == "stand") {
            list.add(StartMove(actor.spineActor.baseName == "run"))
        } else if (state.length == 0) {
            list.add(StartMove(actor.spineActor.baseName == "run"))
        }

        // Turns stay disabled for the whole plan; the DisableTurnsCommand(false) at the end
        // re-enables them.
        list.add(DisableTurnsCommand(true))

        if (stop) {
            // Prefers the base mode's stop animation and falls back to its end animation.
            val animName = "${actor.spineActor.baseName}/stop".let {
                if (!actor.spineObject.state.hasAnimation(it)) {
                    "${actor.spineActor.baseName}/end"
                } else {
                    it
                }
            }
            val animDuration = actor.spineActor.animationDuration(animName)
            // The stop animation's duration serves as a stopping distance, signed against dx. With
            // duration 30 and dx 200 this gives -30, so the approach move aims 30 units short of
            // the target.
            val stopDuration = -animDuration * Math.signum(dx)
            //extra for exact
            val stopDuration1 = if (exact) stopDuration * 1.4f else stopDuration

            // When turning, the move goes past the target by the stop distance and waits for the
            // cycle. The turn follows, and exact mode adds a plain MoveAction to that same offset.
            if (turning) {
                //get point to stop at stop
                val dstStopLeft = createMove(pointIndex, MoveAction.MoveMode.MOVE_OFFSET)
                dstStopLeft.waitCycle = true
                dstStopLeft.offset = Vector2(pointOffset.values[0] - stopDuration1, pointOffset.values[1])
                list.add(dstStopLeft)
            } else if (Math.abs(dx) > Math.abs(stopDuration1)) {
                var waitCycleAM = waitCycle
                if (exact) waitCycleAM = false
                val moveAction = createMove(pointIndex, MoveAction.MoveMode.MOVE_OFFSET)
                moveAction.waitCycle = waitCycleAM
                moveAction.offset = Vector2(pointOffset.values[0] + stopDuration1, pointOffset.values[1])
                list.add(moveAction)
            }
            if (turning) {
                addTurn(list, turnDirection)
            }
            if (turning && exact) {
                list.add(MoveAction(pointIndex, Vector2(pointOffset.values[0] - stopDuration1, pointOffset.values[1])))
            }

            //order: MoveAction, CommandTurn, MoveAction, CommandStopMove
            if (exact && Math.abs(dx) < animDuration) {
                list.add(StopMove(exact, target.values[0], Math.abs(dx) / animDuration))
            } else {
                list.add(StopMove(exact, target.values[0]))
            }
        } else {
            // Without a stop, one move goes straight to the offset and carries the exact flag.
            val moveAction = createMove(pointIndex, MoveAction.MoveMode.MOVE_OFFSET)
            moveAction.exact = exact
            moveAction.offset = pointOffset
            list.add(moveAction)

            if (turning) {
                addTurn(list, turnDirection)
            }
        }

        // The cycle wait applies only to plain walks that neither stop nor are exact.
        if (!stop && !exact && waitCycle) {
            val waitTracks = WaitTracks()
            waitTracks.setWaitCycle(true)
            list.add(waitTracks)
        }

        // state was read before the plan was built, so this checks the state at the start of the
        // walk.
        if (runWalk && state == "run") {
            list.add(AnimationAction("run/run_walk"))
            list.add(SetMode("walk"))
        }

        list.add(DisableTurnsCommand(false))

        // The inserted commands carry out the walk, and this command finishes right after
        // inserting them.
        this.actor.commandQueue.insertCommands(0, list)

        finish()
    }

    fun setExact(value: Boolean) {
        exact = value
    }

    fun setTurnDirection(value: Int) {
        turnDirection = value
    }

    fun setWaitCycle(value: Boolean) {
        waitCycle = value
    }

    fun setRunWalk(value: Boolean) {
        runWalk = value
    }

    fun setStop(value: Boolean) {
        stop = value
    }

    private var targetPoint: Vector2

    /**
     * The point constructor body runs after this initializer and replaces the zero vector.
     */
    init {
        targetPoint = Vector2()
    }
}
