package walker

import village.walk.ActorHelper

/**
 * A passer-by's walk through the village along a named route, from one end of it to the other.
 * The kind says which passer-by it is; the walk is the same for each.
 */
class WalkerScript(kind: Int) : ActorHelper("walker") {
    private var route = "far_walk"

    /** The route's name: "far_walk" is the lane behind the house. */
    fun setWalkRoute(route: String) {
        this.route = route
    }

    override fun buildScript() {
        // Throws NoSuchElementException for a route name that is not in ROUTES.
        val nodes = ROUTES.getValue(route)
        // Placed at the route's first node rather than walking to it.
        actor.setWorldPositionXZ(navigation.getNode(nodes.first()).position)
        actor.isVisible = true
        // Walks the rest of the nodes in list order, one WalkTo each.
        nodes.drop(1).forEach { add(WalkTo(it)) }
    }

    private companion object {
        val ROUTES = mapOf("far_walk" to listOf(39, 38, 37, 43, 15, 11, 42, 29, 30, 31, 32))
    }
}
