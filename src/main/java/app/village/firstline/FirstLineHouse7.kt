/*
 * Builds a house with six windows and one light group that holds window w7 and the door. The door
 * is kept in the door field, and no chimney is attached.
 */
package app.village.firstline

import geom.Vector2
import house.Door
import house.HouseActor
import lighting.LightGroup
import lighting.WindowLight
import math.Interval
import util.randomIn

class FirstLineHouse7(path: String, direction: Float) : HouseActor(path, direction) {
    lateinit var door: Door

    override fun buildSequence() {
        val b = facade().windows()
        b.addWindow("w1")
        b.addWindow("w2")
        b.addWindow("w3")
        b.addWindow("w4")
        b.addWindow("w5")
        b.addWindow("w6")
        val building = LightGroup(this, 2)
        building.lightOn = randomIn(hitboxSize)
        building.lightOff = randomIn(hitboxOffset)
        building.add(WindowLight(building, "w7"))
        val door = Door(building)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-02"
        // At scale 0.5 the door sits at (635.5, 578.5).
        door.setPosition(Vector2(1271 * scale(), 1157 * scale()))
        door.layer = 4
        door.openAngle().setDegrees(90f)
        // Copies the open angle's degrees, so both the closed and the open angle are 90; the side
        // is set only on the open angle.
        door.closedAngle().setDegrees(door.openAngle().degrees())
        door.openAngle().setSide(2)
        building.add(door)
        this.door = door
    }

    companion object {
        private val hitboxSize: Interval = Interval(7f, 7f)
        /**
         * These are the same intervals FirstLineHouse8 uses.
         */
        private val hitboxOffset: Interval = Interval(1f, 1.5f)
    }
}
