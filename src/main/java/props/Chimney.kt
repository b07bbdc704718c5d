package props

import house.HouseActor

/** A chimney on a house's roof. */
object Chimney {
    /** Puts a chimney at x, y of the house's art; the house stands at the distance. */
    fun attach(house: HouseActor, x: Float, y: Float, distance: Float) {
        // This also moves the whole house, so the last attach decides its distance.
        house.distance = distance
        house.addFixture("chimney", x, y)
    }
}
