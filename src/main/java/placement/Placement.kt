package placement

import house.HouseActor

/** Places a house along a row of houses that is [width] units wide. */
object Placement {
    /** Puts the house's middle x units along the row and y units above its ground line. */
    fun place(house: HouseActor, x: Float, y: Float, width: Float) {
        // A fraction of the row: x 300 on a row of width 1200 gives 0.25. A width of 0 gives an
        // infinite or NaN position.
        house.rowPosition = x / width
        house.lift = y
    }
}
