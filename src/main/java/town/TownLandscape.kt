package town

import actor.PropActor
import app.scene.BaseScene
import app.scenery.CafeScene
import app.scenery.House4Scene
import app.scenery.ShopScene
import app.village.firstline.FirstLineScene
import behavior.ActorContainer
import behavior.BehaviorActor
import behavior.BehaviorManager
import drinking.AnimalModel
import drinking.DrinkBehavior
import drinking.DrinkSpot
import drinking.SitStatus
import math.FloatRange
import part.LandscapePart
import projection.Projector
import rf.BikeMan
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.SpriteTree
import scene.BaseLandscape
import scene.SkyLandscape
import street.StreetLife
import town.bike.BikeController
import town.bike.BikeRideState
import village.secondline.SecondLine

/**
 * The town street: the second line of houses with the church and the town hall at the back, the
 * scenery blocks (a first-line house, house 4, the cafe and the shop) before them, the first line
 * of houses and gates in front, an animal that drinks by the road, and the road with its traffic
 * and a bike ride. Parts stand far to near, as they are drawn.
 */
class TownLandscape : BaseLandscape() {
    lateinit var secondLine: SecondLine
    lateinit var blocks: List<BaseScene>
    lateinit var firstLine: FirstLineScene
    lateinit var streetLife: StreetLife
    lateinit var drinkingPlace: DrinkingPlace

    override fun doInit() {
        val sky = SkyLandscape(this)
        // The sky gets the frame size first; setFrameWidth at the end then passes the frame width
        // to every part under it.
        sky.frameWidth = FRAME_WIDTH
        sky.height = FRAME_HEIGHT
        addSky(sky)
        secondLine = SecondLine()
        sky.items.add(secondLine)
        // This is app.scenery.FirstLineScene, not the imported one; keep the order, because
        // blocks[0] and blocks[1] are shifted below.
        blocks = listOf(app.scenery.FirstLineScene(), House4Scene(), CafeScene(), ShopScene())
        blocks.forEach { sky.items.add(it) }
        // The blocks' houses share art with the first line's; they stand half a house to the right.
        blocks[0].container.x = BLOCK_SHIFT
        blocks[1].container.x = BLOCK_SHIFT
        firstLine = FirstLineScene()
        sky.items.add(firstLine)
        drinkingPlace = DrinkingPlace()
        sky.items.add(drinkingPlace)
        val road = PropActor("road", ROAD)
        road.tiled = true
        sky.items.add(road)
        streetLife = StreetLife(ROAD)
        sky.items.add(streetLife)
        // BikeRide's onInit calls streetLife.addMan, so streetLife must be assigned before this
        // line.
        streetLife.children.add(BikeRide())
        // Runs last so every part added above, including the bike ride, gets FRAME_WIDTH.
        setFrameWidth(sky)
    }

    /**
     * A man rides a bike along the road from the right to its left end, where he gets off; taps on
     * him change his pedalling.
     */
    inner class BikeRide : LandscapePart("bikeRide", null) {
        lateinit var man: BikeMan
        lateinit var bike: BikeController
        lateinit var ride: BikeRideState

        override fun onInit() {
            super.onInit()
            val sprites = SpriteTree(view.stage.assets)
            val bikeSprite = Container()
            bikeSprite.name = "bike"
            for ((name, x, y) in BIKE_PARTS) {
                // Both wheels are built from the one "wheel" sprite; each part keeps its own name.
                val part = sprites[if (name.startsWith("wheel")) "wheel" else name]
                part.name = name
                part.x = x
                part.y = y
                bikeSprite.addChild(part)
            }
            man = BikeMan()
            // Starts 60 in from the right edge, at 1540, and rides to RIDE_END.
            man.worldX = FRAME_WIDTH - 60f
            man.direction = 1
            bike = BikeController(sprites, this@TownLandscape, man, bikeSprite)
            bike.mount()
            bike.applySpeed(RIDE_SPEED)
            streetLife.addMan(man)
            ride = BikeRideState(man, bike)
            ride.setStopPosition(RIDE_END)
            man.runBehavior(ride)
        }
    }

    /** An animal sits by a water bowl in front of the cafe and drinks from it now and then. */
    inner class DrinkingPlace : LandscapePart("drinkingPlace", null) {
        val place = ActorContainer()
        lateinit var animal: BehaviorActor
        lateinit var manager: BehaviorManager
        lateinit var model: AnimalModel

        init {
            // Placed 2 beyond the road (221), so the animal sits behind the traffic.
            distance = ROAD + 2f
        }

        override fun onInit() {
            super.onInit()
            val sprites = SpriteTree(view.stage.assets)
            place.addChild(sprites["water_bowl"].also { it.x = 30f; it.y = -12f })
            displayObject.addChild(place)
            animal = BehaviorActor("animal", landscape.context, place)
            animal.addChild(sprites["animal"].also { it.x = -25f; it.y = -50f })
            model = AnimalModel(DrinkSpot(DRINKS), SitStatus(FloatRange(2000f, 6000f)))
            manager = BehaviorManager(animal)
            manager.add(DrinkBehavior(manager, model))
        }

        override fun update() {
            super.update()
            // Set every frame; y follows the ground at this part's distance.
            place.x = DRINKING_X
            place.y = groundY(distance)
            manager.update(view.frameDelta)
        }
    }

    private fun setFrameWidth(part: LandscapePart) {
        part.frameWidth = FRAME_WIDTH
        // Recurses through every descendant, not just direct children.
        part.children.forEach { setFrameWidth(it) }
    }

    override fun createProjector() {
        super.createProjector()
        val projector = Projector()
        // The projection's origin is at mid-height, 600.
        projector.originY = FRAME_HEIGHT / 2f
        projector.width = FRAME_WIDTH
        // Near 220 and far 320 bracket the parts, so the road at 221 sits just past the near end.
        projector.setNear(220f)
        projector.setFar(320f)
        sky!!.setProjector(projector)
    }

    companion object {
        const val FRAME_WIDTH = 1600f
        const val FRAME_HEIGHT = 1200f
        /** The road runs just before the first line of houses. */
        const val ROAD = 221f
        private const val BLOCK_SHIFT = 80f
        /** Where the drinking animal sits, and how many drinks its bowl holds. */
        private const val DRINKING_X = 540f
        const val DRINKS = 20
        /** The bike's speed, frame units a second, and where the ride ends. */
        const val RIDE_SPEED = 90f
        /**
         * The ride stops at x 60, mirroring its start 60 in from the right edge.
         */
        const val RIDE_END = 60f
        /** The bike's parts and where each stands, its wheels' contact at its origin. */
        private val BIKE_PARTS = listOf(
            Triple("wheel1", -66f, -44f), Triple("wheel2", 10f, -44f), Triple("bike_frame", -52f, -52f),
            Triple("shatun", -20f, -26f), Triple("lamp", -58f, -58f)
        )
    }
}
