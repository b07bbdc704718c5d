package town

import actor.PropActor
import app.scene.BaseScene
import app.scenery.CafeScene
import app.scenery.House4Scene
import app.scenery.ShopScene
import app.village.firstline.FirstLineScene
import part.LandscapePart
import projection.Projector
import scene.BaseLandscape
import scene.SkyLandscape
import street.StreetLife
import village.secondline.SecondLine

/**
 * The town street: the second line of houses with the church and the town hall at the back, the
 * scenery blocks (a first-line house, house 4, the cafe and the shop) before them, the first line
 * of houses and gates in front, and the road with its traffic. Parts stand far to near, as they are drawn.
 */
class TownLandscape : BaseLandscape() {
    lateinit var secondLine: SecondLine
    lateinit var blocks: List<BaseScene>
    lateinit var firstLine: FirstLineScene
    lateinit var streetLife: StreetLife

    override fun doInit() {
        val sky = SkyLandscape(this)
        sky.frameWidth = FRAME_WIDTH
        sky.height = FRAME_HEIGHT
        addSky(sky)
        secondLine = SecondLine()
        sky.items.add(secondLine)
        blocks = listOf(app.scenery.FirstLineScene(), House4Scene(), CafeScene(), ShopScene())
        blocks.forEach { sky.items.add(it) }
        // The blocks' houses share art with the first line's; they stand half a house to the right.
        blocks[0].container.x = BLOCK_SHIFT
        blocks[1].container.x = BLOCK_SHIFT
        firstLine = FirstLineScene()
        sky.items.add(firstLine)
        val road = PropActor("road", ROAD)
        road.tiled = true
        sky.items.add(road)
        streetLife = StreetLife(ROAD)
        sky.items.add(streetLife)
        setFrameWidth(sky)
    }

    private fun setFrameWidth(part: LandscapePart) {
        part.frameWidth = FRAME_WIDTH
        part.children.forEach { setFrameWidth(it) }
    }

    override fun createProjector() {
        super.createProjector()
        val projector = Projector()
        projector.originY = FRAME_HEIGHT / 2f
        projector.width = FRAME_WIDTH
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
    }
}
