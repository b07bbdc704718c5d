package village.secondline

import garland.GarlandHouse
import scene.BaseScene
import townhall.TownHall

class SecondLine : BaseScene("secondLine") {

    init {
        // This one scale serves as the scene width and is passed to every house and the church;
        // height is a fixed 400.
        val scale = 310f
        width = scale
        height = 400f
        // Children are added in this order, so houses 0 to 11 come first, then the church, town
        // hall and garland.
        addChild(SecondLineHouse0("second_line_house_0", scale))
        addChild(SecondLineHouse1("second_line_house_1", scale))
        addChild(SecondLineHouse2("second_line_house_2", scale))
        addChild(SecondLineHouse3("second_line_house_3", scale))
        addChild(SecondLineHouse4("second_line_house_4", scale))
        addChild(SecondLineHouse5("second_line_house_5", scale))
        addChild(SecondLineHouse6("second_line_house_6", scale))
        addChild(SecondLineHouse7("second_line_house_7", scale))
        addChild(SecondLineHouse8("second_line_house_8", scale))
        addChild(SecondLineHouse9("second_line_house_9", scale))
        addChild(SecondLineHouse10("second_line_house_10", scale))
        addChild(SecondLineHouse11("second_line_house_11", scale))
        addChild(Church("church", scale))
        // TownHall is the only child here built without the shared scale.
        addChild(TownHall("town_hall"))
        // The garland gets style 2 before it is added.
        addChild(GarlandHouse("GarlandTownhall").apply { setStyle(2) })
    }

    companion object {

    }
}
