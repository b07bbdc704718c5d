package app.cat

import animal.GoTargetScript
import animal.ScriptDog
import app.actor.command.ActorCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.GoCommand
import app.actor.command.SetMode
import geom.Vector2
import math.MathUtils
import village.BikeBehaviorBase
import village.ScriptSpineActor

/**
 * The base of the cat's scripts. The cat stays in the village when a script of its ends: a
 * [FinishCommand] ends the script, and the next one takes over. On start the script subscribes to
 * its events, then builds its queue ([buildScript], [playFallScene]); whenever the queue runs
 * empty it takes its [next step][onNextStep], by default its end; on its end it lets the cat go
 * ([releaseCat]), drops its events and stops ([onStop]).
 */
abstract class CatScript(id: String = "cat") : ScriptDog(id) {
    init {
        // Not removable, so the cat stays in the village after its script ends.
        removable = false
    }

    fun getCat(): Cat = spineActor as Cat

    override fun onInit() {
        super.onInit()
        // Events first, so whatever the built queue triggers is heard; then the scene, then how it
        // ends.
        subscribeEvents()
        buildScript()
        playFallScene()
    }

    override fun update(deltaTime: Long) {
        super.update(deltaTime)
        // A FinishCommand at the head of the queue ends the script. The isFinished check keeps
        // finish from running twice.
        if (!isFinished && commandQueue.currentCommand is FinishCommand) finish()
    }

    override fun onReset() {
        // Each reset of the empty queue asks for the next step.
        onNextStep()
    }

    override fun onFinish() {
        // Releases the cat before dropping events and stopping.
        releaseCat()
        unsubscribeEvents()
        onStop()
    }

    /** Called whenever the queue runs empty: the script queues what the cat does next, or ends. */
    protected open fun onNextStep() {
        checkFinish()
    }

    protected open fun subscribeEvents() {}

    protected open fun unsubscribeEvents() {}

    /** Queues the script's scene. */
    protected open fun buildScript() {}

    /** Queues how the scene ends, after [buildScript]. */
    protected open fun playFallScene() {}

    /** Lets the cat go from what the scene attached it to. */
    protected open fun releaseCat() {}

    protected open fun onStop() {}

    /** The script checks that its scene still holds. */
    protected open fun updateState() {}

    /** The cat has sat down at its target. */
    protected open fun onSitStart() {}

    /** Plays the clip as the queue's next step. */
    fun playAnimation(name: String) {
        enqueueCommand(AnimationAction(name))
    }

    /** Plays the clip as the queue's next step, the cat going into it from what it does. */
    fun playTransition(name: String) {
        enqueueCommand(AnimationAction(name))
    }

    /** Runs the script as the queue's next step; this one goes on once it has ended. */
    fun runScript(script: ScriptSpineActor) {
        addScript(script)
    }

    /** Walks the cat to the target, where the target's scene takes it over: next, ahead of the queue. */
    fun runScene(target: BikeBehaviorBase) {
        // queueScript rather than addScript, so it goes ahead of the queue, not after it.
        queueScript(GoTargetScript(target))
    }
}

/** The cat walking, or running, off the screen the way it is told: called as ScriptDog.WalkAction. */
@Suppress("FunctionName")
fun ScriptDog.Companion.WalkAction(direction: Int) = CatWalkAction(direction)

class CatWalkAction(private val direction: Int) : ActorCommand() {
    private var running = false

    fun setRunning(running: Boolean) {
        this.running = running
    }

    override fun describe() = "walk(${MathUtils.directionName(direction)}, running=$running)"

    override fun execute() {
        // The local actor is the spine actor; this.actor is the command's actor, which holds the
        // queue.
        val actor = actor.spineActor
        // Mode first, then the walk, so the cat is in its run or walk mode before it moves.
        this.actor.queueCommand(SetMode(if (running) "run" else "walk"))
        this.actor.queueCommand(GoCommand(Vector2(actor.getOffViewportWorldX(direction), actor.worldZ)))
        // Finishes at once; the queued mode and walk do the moving.
        finish()
    }
}
