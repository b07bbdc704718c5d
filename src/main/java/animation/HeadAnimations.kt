package animation

/**
 * The head clips that a walking actor's head plays on its own track while it walks ahead (the
 * walk sequence): [names] 1 is the rest pose the head comes back to; 0, 2 and 3 are the poses it
 * turns to, 3 reached through 2.
 */
object HeadAnimations {
    /**
     * Indices carry meaning, with 1 as rest. Inserting or reordering shifts every pose.
     */
    val names: List<String> = listOf(
        "tracks/head/down",
        "tracks/head/rest",
        "tracks/head/up",
        "tracks/head/up_far"
    )
}
