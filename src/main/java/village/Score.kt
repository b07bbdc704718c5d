package village

/** The points the village's characters earn in their scenes: grandpa's chicken feeding adds to them. */
class Score {
    var points = 0
        private set

    fun add(points: Int) {
        // Negative points lower the total, and no bound is checked.
        this.points += points
    }
}
