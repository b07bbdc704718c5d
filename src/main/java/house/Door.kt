package house

import geom.Vector2
import lighting.LightGroup

/**
 * A house's door: it stands at its spot of the frame and turns on its hinge ([Angle.side]) between
 * its closed and open angles, with a sound each way.
 */
class Door(val group: LightGroup) {
    var openSound: String? = null
    var closeSound: String? = null
    var layer = group.layer
    /**
     * Null until setPosition; HouseActor does not place a door that has none.
     */
    var position: Vector2? = null
        private set
    /**
     * openAngle() and closedAngle() return these same objects, so setDegrees and setSide on them
     * change the door.
     */
    private val openAngle = Angle(90f)
    private val closedAngle = Angle(0f)
    var sprite: rs.lib.mp.pixi.Sprite? = null

    fun setPosition(position: Vector2) {
        this.position = position
    }

    fun openAngle(): Angle = openAngle

    fun closedAngle(): Angle = closedAngle

    /** An angle of the door, in degrees, and the side of its hinge: 1 left, 2 right. */
    class Angle(private var degrees: Float) {
        /**
         * The hinge is on the left (1) until setSide.
         */
        var side = 1
            private set

        fun degrees(): Float = degrees

        fun setDegrees(degrees: Float) {
            this.degrees = degrees
        }

        fun setSide(side: Int) {
            this.side = side
        }
    }
}
