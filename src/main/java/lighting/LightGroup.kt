package lighting

import house.Door
import house.HouseActor

/**
 * Lights of a house that go on and off together: while it is dark, from the hour [lightOn] to the
 * hour [lightOff] (past midnight when off is the smaller). Each light is lit for its own part of
 * that span. A group belongs to its house from its making; [layer] orders the groups' doors.
 */
open class LightGroup(val house: HouseActor, val layer: Int) {
    var lightOn = 18f
    var lightOff = 23f
    val lights = ArrayList<WindowLight>()
    val doors = ArrayList<Door>()

    init {
        house.lightGroups.add(this)
    }

    fun add(light: WindowLight) {
        lights.add(light)
    }

    fun add(door: Door) {
        doors.add(door)
    }

    /** Whether the light is on at the hour (0..24), darkness aside. */
    fun isLit(light: WindowLight, hour: Float): Boolean {
        // Adding 24 before % 24 wraps past midnight: on 18, off 23 gives span 5, and on 22, off 2
        // gives 4.
        val span = (lightOff - lightOn + 24f) % 24f
        // The hour as a fraction of the span: hour 20 with on 18 and span 5 gives 0.4.
        val fraction = (hour - lightOn + 24f) % 24f / span
        return fraction >= light.from && fraction < light.to
    }
}
