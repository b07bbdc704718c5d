package house

import lighting.LightGroup
import lighting.WindowLight
import math.Range
import util.randomIn

/**
 * A house of the town's second line: its windows are lit by its script ([setupScript]), one light
 * group over the evening.
 */
open class HouseScene(path: String, distance: Float) : HouseActor(path, distance) {
    val world = World()

    /** Names the windows of the house's script. */
    protected open fun setupScript() {
    }

    /**
     * The script names the windows when the house builds.
     */
    override fun buildSequence() {
        setupScript()
    }

    inner class World {
        /**
         * An inner class, so the script belongs to this house.
         */
        val script = HouseScript(this@HouseScene)
    }
}

/**
 * The lights of a house over the evening: a started window is lit the whole span, a stopped one
 * stays dark, and the windows stepped in a walk are lit one after another, each for its share of
 * the span, as someone going from room to room.
 */
class HouseScript(house: HouseActor) : LightGroup(house, 2) {
    private var walk: Walk? = null

    init {
        // Picked once, when the script is made.
        lightOn = randomIn(ON)
        lightOff = randomIn(OFF)
    }

    fun start(name: String) {
        add(WindowLight(this, name))
    }

    fun stop(name: String) {
        // A span that ends at 0, so the window stays dark.
        add(WindowLight(this, name).also { it.to = 0f })
    }

    fun step(name: String) {
        // The first step starts a walk when there is none.
        val walk = walk ?: newWalk()
        val light = WindowLight(this, name)
        add(light)
        walk.lights.add(light)
        // Each step splits the span again: three windows get 0–1/3, 1/3–2/3 and 2/3–1.
        walk.lights.forEachIndexed { i, it ->
            it.from = i / walk.lights.size.toFloat()
            it.to = (i + 1) / walk.lights.size.toFloat()
        }
    }

    fun newWalk(): Walk = Walk().also { walk = it }

    /** Starts the walk at the window. */
    fun walkFrom(walk: Walk, name: String) {
        // Later steps go to this walk.
        this.walk = walk
        step(name)
    }

    class Walk {
        val lights = ArrayList<WindowLight>()
    }

    companion object {
        private val ON = Range(7f, 9f)
        private val OFF = Range(21f, 23f)
    }
}
