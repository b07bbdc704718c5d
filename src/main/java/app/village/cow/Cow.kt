package app.village.cow

import app.actor.command.MoveAction
import landscape.LandscapeView
import landscape.spine.SpineActor
import math.MathUtils

/**
 * The cow: a skeleton actor that walks the village's route nodes. Its script ([CowScript]) keeps
 * it on its lane while it grazes and moves it a little at each pasture step.
 */
class Cow(view: LandscapeView) : SpineActor(view) {
    /** The route nodes' lane, read from the script's navigation. */
    private val script: CowScript?
        get() = getScript() as? CowScript

    init {
        name = "cow"
    }

    /**
     * Holds the cow on its way: with bit 1 of [axes] it stands at the x of the nearest node of its
     * navigation (its route and the milking spot), with bit 2 at the depth of the node it walks to,
     * or else of that nearest node.
     */
    fun setPositionToNodeWithOffset(axes: Int) {
        // Without a cow script, the cow stays where it is.
        val script = script ?: return
        val navigation = script.navigation
        // The nearest among all of the navigation's nodes, measured from the script's actor
        // position.
        val nearest = navigation.getNode(navigation.findClosestNode(script.actorPosition, navigation.nodes.keys)).position
        val move = script.commandQueue.currentCommand as? MoveAction
        // axes 1 sets x, 2 sets z, 3 sets both, and 0 does nothing.
        if (axes and 1 != 0) worldX = nearest.values[0]
        // Only a MoveAction in progress gives a target depth; any other command falls back to the
        // nearest node.
        if (axes and 2 != 0) worldZ = move?.targetPosition(script)?.values?.get(1) ?: nearest.values[1]
    }

    /** A pasture step: the cow moves the stride forward, the way it faces. */
    fun beginStep(stride: Int) {
        // Stride 2 moves it 20 units, its sign set by the way it faces.
        worldX += MathUtils.directionSign(direction) * stride * STEP_LENGTH
    }

    private companion object {
        const val STEP_LENGTH = 10f
    }

    /** What the cow takes part in: 2 while grandma milks it, else 0. */
    private var stage = 0

    fun setStage(stage: Int) {
        this.stage = stage
    }

    /** Runs the function with the cow once its skeleton has loaded. */
    fun onReady(function: (Cow) -> Unit) = loadAndRun { function(this) }
}
