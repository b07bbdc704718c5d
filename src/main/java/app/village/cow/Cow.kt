package app.village.cow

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
     * Holds the cow on its route: with bit 1 of [axes] it stands at the x of its nearest route
     * node, with bit 2 at the route's depth.
     */
    fun setPositionToNodeWithOffset(axes: Int) {
        val script = script ?: return
        val arena = script.landscapeContext
        val navigation = script.navigation
        val routeNodes = arena.getRouteNodes()
        if (axes and 1 != 0) {
            val nearest = navigation.findClosestNode(script.actorPosition, routeNodes.toSet())
            worldX = navigation.getNode(nearest).position.values[0]
        }
        if (axes and 2 != 0) {
            worldZ = navigation.getNode(routeNodes.first()).position.values[1]
        }
    }

    /** A pasture step: the cow moves the stride forward, the way it faces. */
    fun beginStep(stride: Int) {
        worldX += MathUtils.directionSign(direction) * stride * STEP_LENGTH
    }

    private companion object {
        const val STEP_LENGTH = 10f
    }
}
