package sizes

import village.PlayerRole

/**
 * Only grandpa and grandma have heights; other roles have none here.
 */
object HumanSizes {
    /** How tall each person stands, in world units. */
    val heights: Map<PlayerRole, Int> = mapOf(PlayerRole.GRANDPA to 100, PlayerRole.GRANDMA to 90)
}
