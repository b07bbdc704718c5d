package route

import app.actor.command.ActorCommand
import app.actor.command.GoCommand
import app.scene.GrandpaActor
import geom.Vector2
import place.Place

/**
 * A walk of grandpa's along the level he is on: the navigation nodes of the level that it passes,
 * in turn ([build]), run as one [Step].
 */
abstract class Route(protected val actor: GrandpaActor, protected val place: Place) {
    /** The nodes the walk goes to, in turn. */
    protected val nodes = mutableListOf<Int>()

    /** Lays the walk out. */
    abstract fun build()

    /** Where the walk starts: its first node, or where he stands for an empty walk. */
    fun getStartPoint(): Vector2 =
        nodes.firstOrNull()?.let { actor.villageModel.navigation.getNode(it).position }
            ?: Vector2(actor.worldX, actor.worldZ)

    /** Gets the walk ready once he stands at its start. */
    open fun prepare() {}

    /** The nodes of his level, by their navigation ids, left to right. */
    protected fun levelNodes(): List<Int> {
        val navigation = actor.villageModel.navigation
        // Nodes outside the place drop out, and sorting on x gives left to right.
        return navigation.nodes.keys.filter { place.contains(navigation.getNode(it).position) }
            .sortedBy { navigation.getNode(it).position.values[0] }
    }

    /** The walk as the script's next step: a walk to each node, in turn. */
    inner class Step : ActorCommand() {
        /**
         * Lists the node ids, for example route(3, 5, 8).
         */
        override fun describe(): String = "route(${nodes.joinToString()})"

        /**
         * The first node is left out because he already stands at the start point.
         */
        override fun execute() {
            // The walks run right after this step, ahead of the rest of the queue.
            for (node in nodes.drop(1)) actor.queueCommand(GoCommand(node, Vector2(0f, 0f)))
            // The step ends as soon as the walks are queued, not when they are walked.
            finish()
        }
    }
}

/** A stroll there and back along his level. */
class StrollRoute(actor: GrandpaActor, place: Place) : Route(actor, place) {
    override fun build() {
        // Read once, so both legs use the same list.
        val level = levelNodes()
        nodes.addAll(level)
        // Comes back without repeating the far end, so nodes 1, 2, 3 become 1, 2, 3, 2, 1.
        nodes.addAll(level.reversed().drop(1))
    }
}

/** A walk from one end of his level to the other. */
class WalkRoute(actor: GrandpaActor, place: Place) : Route(actor, place) {
    override fun build() {
        nodes.addAll(levelNodes())
    }

    /** He walks the way he faces: from his end of the level. */
    override fun prepare() {
        // Direction 1 reverses the left-to-right list, so the walk starts at its right end.
        if (actor.direction == 1) nodes.reverse()
    }
}

/** A walk along the road, the whole of it. */
class RoadRoute(actor: GrandpaActor, place: Place) : Route(actor, place) {
    override fun build() {
        nodes.addAll(levelNodes())
    }
}
