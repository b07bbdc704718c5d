package village.walk

import app.actor.command.ActorCommand
import app.actor.command.GoCommand
import geom.Vector2
import landscape.spine.ActorTrackData
import math.MathUtils
import village.ScriptSpineActor

/**
 * The base of the walking scripts: a script built as one list of commands ([buildScript]) that
 * finishes when they have run.
 */
abstract class ActorHelper(id: String) : ScriptSpineActor(id) {
    /** The clips that move the actor along. */
    val movementAnimationNames: Set<String>
        get() = moveAnimations

    protected abstract fun buildScript()

    override fun onEnter() {
        super.onEnter()
        buildScript()
        checkFinish()
    }

    fun add(command: ActorCommand) {
        enqueueCommand(command)
    }

    /** A walk, with its stop, to the node of the target the script was made for. */
    fun createMoveCommand(): ActorCommand {
        val target = checkNotNull(target) { "$id has no target to walk to" }
        return GoCommand(target.nodeId, Vector2(target.xOffset, target.zOffset)).also { it.setStop(true) }
    }

    /** Turns round on the spot to face the direction, with the mode's turn clip. */
    inner class Turn(private val direction: Int) : ActorCommand() {
        override fun describe(): String = "turn(${MathUtils.directionName(direction)})"

        override fun execute() {
            if (direction == direction2) return finish()
            trackQueue.setAnimation(0, ActorTrackData("${spineActor.baseName}/turn", false))
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta) { direction2 = direction }
        }
    }
}
