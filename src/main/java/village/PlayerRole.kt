package village

/** The people of the village whom others, such as the dog, act with. */
enum class PlayerRole {
    GRANDPA,
    GRANDMA
}
