/*
 * Builds a house with five windows and two separate light groups, each holding one window light.
 * Each group draws its own on and off values from the same intervals. The door belongs to the
 * second group and is kept in the door field, and no chimney is attached.
 */
package app.village.firstline

import geom.Vector2
import house.Door
import house.HouseActor
import lighting.LightGroup
import lighting.WindowLight
import math.Interval
import util.randomIn

class FirstLineHouse6(path: String, direction: Float) : HouseActor(path, direction) {
    lateinit var door: Door

    override fun buildSequence() {
        val b = facade().windows()
        b.addWindow("w1")
        b.addWindow("w2")
        b.addWindow("w3")
        b.addWindow("w4")
        b.addWindow("w5")
        val building1 = LightGroup(this, 2)
        building1.lightOn = randomIn(hitboxSize)
        building1.lightOff = randomIn(hitboxOffset)
        building1.add(WindowLight(building1, "w6"))
        // Draws from the intervals anew, so the two groups need not match.
        val building = LightGroup(this, 2)
        building.lightOn = randomIn(hitboxSize)
        building.lightOff = randomIn(hitboxOffset)
        building.add(WindowLight(building, "w7"))
        val door = Door(building)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-03"
        // At scale 2 the door is at (2128, 2286).
        door.setPosition(Vector2(1064 * scale(), 1143 * scale()))
        door.openAngle().setSide(2)
        door.openAngle().setDegrees(120f)
        building.add(door)
        this.door = door
    }

    companion object {
        private val hitboxSize: Interval = Interval(9.75f, 10.166667f)
        private val hitboxOffset: Interval = Interval(21f, 21.5f)
    }
}
