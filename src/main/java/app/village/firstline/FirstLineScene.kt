package app.village.firstline

import props.PropActor
import scene.BaseScene

/**
 * Every actor is added in the init block, and the order of the addActor calls is the order they
 * reach the scene.
 */
class FirstLineScene : BaseScene() {
    /**
     * Each path names the house's asset, and 225 is the direction passed to every house and gate.
     */
    val house0 = FirstLineHouse0("first_line_house_0", 225f)
    @JvmField val house1 = FirstLineHouse1("first_line_house_1", 225f)
    @JvmField val house2 = FirstLineHouse2("first_line_house_2", 225f)
    @JvmField val house3 = FirstLineHouse3("first_line_house_3", 225f)
    @JvmField val house4 = FirstLineHouse4("first_line_house_4", 225f)
    @JvmField val house5 = FirstLineHouse5("first_line_house_5", 225f)
    @JvmField val house6 = FirstLineHouse6("first_line_house_6", 225f)
    @JvmField val house7 = FirstLineHouse7("first_line_house_7", 225f)
    val house8 = FirstLineHouse8("first_line_house_8", 225f)

    init {
        // The gates are added before any house.
        addActor(PropActor("gate1", 225f))
        addActor(PropActor("gate2", 225f))
        addActor(PropActor("gate3", 225f))
        addActor(house0)
        addActor(house1)
        addActor(house2)
        addActor(house3)
        addActor(house4)
        addActor(house5)
        addActor(house6)
        addActor(house7)
        addActor(house8)
    }

    companion object
}
