/*
 * Builds a house with front window w0 and four plain windows. One light group holds two window
 * lights and the door, and the door is kept in the door field.
 */
package app.village.firstline

import geom.Vector2
import house.Door
import house.HouseActor
import lighting.LightGroup
import lighting.WindowLight
import math.Interval
import util.randomIn

class FirstLineHouse8(path: String, direction: Float) : HouseActor(path, direction) {
    lateinit var door: Door

    override fun buildSequence() {
        val b = facade().windows()
        b.addFrontWindow("w0")
        b.addWindow("w1")
        b.addWindow("w2")
        b.addWindow("w3")
        b.addWindow("w4")
        val building = LightGroup(this, 2)
        // lightOn's interval runs from 7 to 7 and has zero width; lightOff's interval runs from 1
        // to 1.5.
        building.lightOn = randomIn(hitboxSize)
        building.lightOff = randomIn(hitboxOffset)
        building.add(WindowLight(building, "w5"))
        building.add(WindowLight(building, "w6"))
        val door = Door(building)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-03"
        // At scale 0.5 the door sits at (681.5, 570); it opens 100 degrees to side 2.
        door.setPosition(Vector2(1363 * scale(), 1140 * scale()))
        door.openAngle().setSide(2)
        door.openAngle().setDegrees(100f)
        building.add(door)
        this.door = door
    }

    companion object {
        private val hitboxSize: Interval = Interval(7f, 7f)
        private val hitboxOffset: Interval = Interval(1f, 1.5f)
    }
}
