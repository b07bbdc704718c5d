package events

import humans.HumanIds
import village.PlayerRole

/**
 * Names of the sticky events that stand for a person's activities.
 */
object ActivityKeys {
    /** The sticky event that stands while the person sits on the bench: "grandpa_bench". */
    fun forRole(role: PlayerRole): String = HumanIds.idOf(role) + "_bench"
}
