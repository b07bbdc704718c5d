/*
 * Builds one house front: plain, front and side windows, plus a window group that holds a
 * decorated window. It also builds a light group of three window lights and the door, and keeps
 * the door in the door field. The group's lightOn and lightOff values are drawn at random from the
 * companion intervals. Chimney.attach runs in init, before buildSequence.
 */
package app.village.firstline

import decor.WindowDecor
import geom.Vector2
import house.Door
import house.HouseActor
import lighting.LightGroup
import lighting.WindowLight
import math.Interval
import props.Chimney
import util.randomIn

class FirstLineHouse4(path: String, direction: Float) : HouseActor(path, direction) {
    /**
     * Assigned at the end of buildSequence; reading it earlier throws.
     */
    lateinit var door: Door

    init {
        Chimney.attach(this, 71f, 14f, 225f)
    }

    override fun buildSequence() {
        val b = facade().windows()
        b.addFrontWindow("w1")
        b.addFrontWindow("w2")
        b.addFrontWindow("w3")
        b.addSideWindow("w4")
        val group = b.createGroup()
        b.addWindowTo(group, "w5")
        val window = b.addWindowTo(group, "w6")
        WindowDecor(window)
        b.addWindow("w7")
        b.addWindow("w8")
        // Built after the windows, and the door is added to it last.
        val building = LightGroup(this, 2)
        building.lightOn = randomIn(hitboxSize)
        building.lightOff = randomIn(hitboxOffset)
        building.add(WindowLight(building, "w9"))
        building.add(WindowLight(building, "w10"))
        building.add(WindowLight(building, "w11"))
        val door = Door(building)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-01"
        // The door point scales with the house: a scale of 0.5 puts it at (406.5, 573.5).
        door.setPosition(Vector2(813 * scale(), 1147 * scale()))
        door.openAngle().setDegrees(120f)
        door.openAngle().setSide(2)
        building.add(door)
        this.door = door
    }

    companion object {
        private val hitboxSize: Interval = Interval(10.5f, 11f)
        private val hitboxOffset: Interval = Interval(23f, 1f)
    }
}
