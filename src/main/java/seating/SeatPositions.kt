package seating

import landscape.spine.SpineActor
import village.PlayerRole

/** Where grandpa and grandma sit on the bench (node 34): x from the node, by role. */
object SeatPositions {
    /**
     * getPosition gives any actor not named exactly "grandma" grandpa's seat, and getValue needs
     * both keys here.
     */
    private val seats = mapOf(PlayerRole.GRANDPA to -35, PlayerRole.GRANDMA to 35)

    fun byRole(): Map<PlayerRole, Int> = seats

    /** The x of the actor's seat from the bench's node: grandma's, or else grandpa's. */
    fun getPosition(actor: SpineActor): Float =
        seats.getValue(if (actor.name == "grandma") PlayerRole.GRANDMA else PlayerRole.GRANDPA).toFloat()
}
