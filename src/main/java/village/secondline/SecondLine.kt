/*
 * Builds the second-line scene: it sets the scene size and adds twelve numbered houses, the
 * church, the town hall and a garland house as parts, in that order. Every part that takes a scale
 * gets the same value as the scene width.
 */
package village.secondline

import garland.GarlandHouse
import scene.BaseScene
import townhall.TownHall

class SecondLine : BaseScene("secondLine") {

    init {
        // Shared by width and by every scaled part, so changing it keeps placement and parts
        // consistent.
        val scale = 310f
        width = scale
        height = 400f
        addPart(SecondLineHouse0("second_line_house_0", scale))
        addPart(SecondLineHouse1("second_line_house_1", scale))
        addPart(SecondLineHouse2("second_line_house_2", scale))
        addPart(SecondLineHouse3("second_line_house_3", scale))
        addPart(SecondLineHouse4("second_line_house_4", scale))
        addPart(SecondLineHouse5("second_line_house_5", scale))
        addPart(SecondLineHouse6("second_line_house_6", scale))
        addPart(SecondLineHouse7("second_line_house_7", scale))
        addPart(SecondLineHouse8("second_line_house_8", scale))
        addPart(SecondLineHouse9("second_line_house_9", scale))
        addPart(SecondLineHouse10("second_line_house_10", scale))
        addPart(SecondLineHouse11("second_line_house_11", scale))
        addPart(Church("church", scale))
        // The town hall takes no scale argument.
        addPart(TownHall("town_hall"))
        // The garland house gets style 2 before it is added.
        addPart(GarlandHouse("GarlandTownhall").apply { setStyle(2) })
    }

    companion object {

    }
}
