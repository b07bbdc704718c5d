/*
 * Assembles one street scene from nine house actors, each created with its own path name and 225.
 * The houses are added after three gate props, which are created inline and not kept in fields.
 */
package app.village.firstline

import props.PropActor
import scene.BaseScene

/**
 * Every actor is added in the init block, and the order of the addPart calls is the order they
 * reach the scene.
 */
class FirstLineScene : BaseScene() {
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
        addPart(PropActor("gate1", 225f))
        addPart(PropActor("gate2", 225f))
        addPart(PropActor("gate3", 225f))
        addPart(house0)
        addPart(house1)
        addPart(house2)
        addPart(house3)
        addPart(house4)
        addPart(house5)
        addPart(house6)
        addPart(house7)
        addPart(house8)
    }

    companion object
}
