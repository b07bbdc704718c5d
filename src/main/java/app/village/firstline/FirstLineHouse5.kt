/*
 * Sets up a house with four plain windows and one light group holding a single window light and
 * the door. A chimney is attached in init, and the door is kept in the door field.
 */
package app.village.firstline

import geom.Vector2
import house.Door
import house.HouseActor
import lighting.LightGroup
import lighting.WindowLight
import math.Interval
import props.Chimney
import util.randomIn

class FirstLineHouse5(path: String, direction: Float) : HouseActor(path, direction) {
    lateinit var door: Door

    init {
        Chimney.attach(this, 105f, 10f, 225f)
    }

    override fun buildSequence() {
        val b = facade().windows()
        b.addWindow("w1")
        b.addWindow("w2")
        b.addWindow("w3")
        b.addWindow("w4")
        val building = LightGroup(this, 2)
        // lightOn's interval runs from 6 to 6 and has zero width; lightOff's interval runs from 19
        // to 19.5.
        building.lightOn = randomIn(hitboxSize)
        building.lightOff = randomIn(hitboxOffset)
        building.add(WindowLight(building, "w5"))
        val door = Door(building)
        door.openSound = "door_open-01"
        door.closeSound = "door_close-01"
        // At scale 1 the door sits at (908, 1153); it opens 80 degrees to side 1.
        door.setPosition(Vector2(908 * scale(), 1153 * scale()))
        door.openAngle().setSide(1)
        door.openAngle().setDegrees(80f)
        building.add(door)
        this.door = door
    }

    companion object {
        private val hitboxSize: Interval = Interval(6f, 6f)
        private val hitboxOffset: Interval = Interval(19f, 19.5f)
    }
}
