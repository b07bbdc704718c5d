package humans

import village.PlayerRole

/**
 * Lowercases the enum name without regard to locale, so GRANDPA gives "grandpa".
 */
object HumanIds {
    /** The id under which the person's scenes and events go: "grandpa", "grandma". */
    fun idOf(role: PlayerRole): String = role.name.lowercase()
}
