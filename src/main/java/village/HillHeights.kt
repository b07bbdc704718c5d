package village

/** Where the village's hills stand: the frame height of each hill's foot, farthest first. */
object HillHeights {
    /**
     * Three feet, 10 apart, farthest at 500; a new list on every call.
     */
    fun heights(): List<Float> = listOf(500f, 510f, 520f)
}
