/*
 * Builds a winter village scene on top of BaseLandscape. doInit first adds a sky. It then fills a
 * season container with hills, firs, the village arena, balloons, birds, the pond, ground strips
 * and clouds, and hangs the fence, house, garland, New Year tree, well and pond layers on the
 * arena. A wind model, and a sound controller built from it, follow the play state through
 * doPlayChange and are disposed before the base class. Actions come from SeasonActions; runAction
 * routes them by id to grandpa or the arena, and shots and tracks go to the arena's extra
 * controller.
 */
package village

import app.village.cow.Cow
import app.scene.GrandpaDiggingScene
import tree.NewYearTree
import sound.SoundController
import projection.Projector
import util.Range
import scene.BaseLandscape
import scene.SkyLandscape
import json.JsonUtils
import actor.Birds
import actor.Foreground
import actor.GroundStrip
import actor.PropActor
import actor.SeasonContainer
import rs.core.task.TaskEvent
import rs.core.task.TaskList
import rs.core.task.LoadUiTask
import rs.lib.mp.pixi.UiLayer
import cloud.Clouds
import balloon.Balloons
import wind.WindModel
import garland.Garland
import yo.lib.mp.model.landscape.LandscapeInfoDelta
import yo.lib.mp.model.landscape.ui.LandscapeAction
import house.House
import part.LandscapePart

class NewYearLandscape : BaseLandscape() {
    lateinit var foreground: Foreground
    private lateinit var ground: GroundStrip

    lateinit var house: House

    lateinit var newYearTree: NewYearTree

    lateinit var arena: VillageArena

    private var balloons: Balloons? = null
    private lateinit var soundController: SoundController
    private lateinit var windModel: WindModel
    /**
     * Created with the landscape, so it exists before doInit calls init on it. getActions returns
     * its availableActions.
     */
    private val actions: SeasonActions = SeasonActions(this)

    /**
     * Reads through the lateinit arena, so it can only be used after doInit has assigned it;
     * earlier access throws.
     */
    override val spineManagerId: Long
        get() = this.arena.spineManagerId

    override fun doDispose() {
        // Wind, sound and actions are all set up in doInit. Disposing before doInit would touch
        // uninitialized lateinit properties.
        this.windModel.dispose()
        this.soundController.dispose()
        // Stops the actions following the context, before the base class disposes.
        this.actions.dispose()
        super.doDispose()
    }

    /** Called by a scene that has let go of what it added to the village; the village keeps nothing of it. */
    fun onScriptDispose() {
    }

    override fun doInit() {
        // Actions are initialised before any part is created.
        this.actions.init()
        // The sky section holds both the season container and the foreground, and its scale sizes
        // the balloons below.
        val section = SkyLandscape(this)
        section.setDayRange(15f, 2f)
        section.daySpeed = 2.0833333f
        section.nightFactor = 1f
        section.fogDistance = 1200f
        addSky(section)

        val seasonContainer = SeasonContainer()
        seasonContainer.filter = null
        seasonContainer.tag = "season"
        section.items.add(seasonContainer)
        // The wind starts in the current play state. It is stored before the sound controller is
        // built from it at the end of doInit.
        val wind = WindModel()
        wind.init(context)
        wind.setPlaying(isPlay())

        this.windModel = wind
        val section2 = HillsLandscape()
        section2.distance = 2000f
        seasonContainer.addPart(section2)
        val section3 = PropActor("firs", 800f)
        section3.frameWidth = 1200f
        seasonContainer.addPart(section3)
        val section4 = VillageArena()
        section4.frameWidth = 1200f
        this.arena = section4
        seasonContainer.addPart(section4)
        val section5 = Balloons("balloons", "ground")
        // The balloons' width follows the sky's scale: at a scale of 2 it is 672 * 2 = 1344.
        section5.seasonWidth = (672 * section.scale).toFloat()
        section5.distance = 900f
        this.balloons = section5
        seasonContainer.addPart(section5)
        val items = Birds(600f, "birds", "ground")
        items.soundName = "crow"
        items.setFlightHeight(125f)
        items.distance = 850f
        seasonContainer.addPart(items)
        val section7 = PondWaterPart()
        section7.frameWidth = 1200f
        // The pond water is tagged with the winter season.
        section7.season = LandscapePart.Season.WINTER
        seasonContainer.addPart(section7)
        val section8 = GroundStrip("ground", 700f, 2000f)
        section8.tiled = true
        section8.frameWidth = 1200f
        seasonContainer.addPart(section8)
        // Kept so that getGround can hand this strip out.
        this.ground = section8
        val section9 = PropActor("road", 700f)
        section9.tiled = true
        section9.frameWidth = 1200f
        seasonContainer.addPart(section9)
        val section10 = PropActor("ground_front", 700f)
        section10.tiled = true
        section10.frameWidth = 1200f
        seasonContainer.addPart(section10)
        // From here on, parts go to the arena instead of the season container. Their values derive
        // from stageWidth (1220): the well rocks get 1220 - 270 = 950, the pond bottom 960 and the
        // pond top 1140.
        val section11 = PropActor("fence", fenceLength)
        this.arena.addPart(section11)
        val section12 = House(stageWidth)
        section12.offsetX = 384.75f
        section12.offsetY = 595.85f
        this.arena.addPart(section12)
        this.house = section12
        val section13 = PropActor("house_ground_cover", stageWidth)
        this.arena.addPart(section13)
        val section14 = Garland("garland_mc")
        section14.distance = stageWidth
        this.arena.addPart(section14)
        // The tree gets 1220 + 200 = 1420 and is registered with treesController through its
        // display object.
        val section15 = NewYearTree(stageWidth + 200f, "newyearTree", null)
        section15.offsetX = 580f
        section15.offsetY = 680f
        section15.scale = 1.2f
        this.arena.addPart(section15)
        this.newYearTree = section15
        treesController.add(section15.displayObject)
        val section16 = PropActor("well_rocks", stageWidth - 270f)
        this.arena.addPart(section16)
        val section17 = PropActor("pond_bottom", pondBottom)
        // Only the pond bottom is exempt from the fog.
        section17.ignoreFog = true
        this.arena.addPart(section17)
        val section18 = PropActor("pond_top", pondTop)
        this.arena.addPart(section18)
        // The foreground goes into the sky's items, not the season container. It starts visible
        // only when isForegroundShown is true, and onLandscapeChanged keeps it in step afterwards.
        val section19 = Foreground("foreground")
        section19.scale = 0.9f
        section19.minX = 30f
        section19.minY = 200f
        section19.maxX = 600f
        section19.textureName = "landscape/foreground/burdocks2"
        section19.frameWidth = 2000f
        section19.filter = null
        section19.isVisible = this.isForegroundShown
        section.items.add(section19)
        this.foreground = section19
        val section20 = Clouds()
        section20.rangeX = Range(500f, 628f)
        section20.rangeY = Range(1200f, 2000f)
        seasonContainer.addPart(section20)
        // Built last, because it needs the wind model assigned above. It starts in the current
        // play state.
        val section21 = SoundController(context, this.windModel)
        section21.setPlaying(isPlay())
        section21.start()
        this.soundController = section21
    }

    override fun doPlayChange(isPlaying: Boolean) {
        // Only wind and sound react to play changes here.
        this.windModel.setPlaying(isPlaying)
        this.soundController.setPlaying(isPlaying)
    }

    /**
     * After the base projector, a second projector is set on the sky. Its origin and width scale
     * with sky.scale: at scale 2 the origin X is -260 and the width 1520. Origin Y is half the
     * sky's height. Needs sky to be set, or the !! throws.
     */
    override fun createProjector() {
        super.createProjector()
        val projector = Projector()
        projector.originX = sky!!.scale * -130f
        projector.originY = sky!!.height / 2f
        projector.width = 760 * sky!!.scale.toFloat()
        projector.setNear(570f)
        projector.setFar(800f)
        sky!!.setProjector(projector)
    }

    override fun createTasks(parent: TaskList) {
        // With no load result, no UI task is added at all.
        val result = context.loadResult
        if (result != null) {
            val loadUITask = LoadUiTask(result)
            loadUITask.setOnFinishCallbackFun({ task: TaskEvent ->
                if (!result.isSuccess) {
                    // Skip adding the UI layer if loading failed.
                    return@setOnFinishCallbackFun
                }
                // On success, the UI layer from assetPath/ui is both put on the parent task list
                // and added as a layer.
                val uiLayer = UiLayer(
                    this.renderer,
                    assetPath + "/ui",
                    2
                )
                parent.add(uiLayer)
                this.addLayer(uiLayer)
            })
            parent.add(loadUITask)
        }
    }

    override fun takeShot(shotId: String, callback: () -> Unit) {
        // The callback is called right away, without waiting for the shot to finish.
        this.arena.getExtraController().startShot(shotId)
        callback.invoke()
    }

    override fun stopTrack(trackId: String) {
        this.arena.getExtraController().stopTrack(trackId)
    }

    override fun onLandscapeChanged(delta: LandscapeInfoDelta) {
        // The delta is not inspected; the flag is read again on every change.
        this.foreground.isVisible = this.isForegroundShown
    }

    override fun getActions(): Array<LandscapeAction> {
        return this.actions.availableActions
    }

    /** A tapped action: grandpa plays its scene (the snowball fight is the village's). "snowman" has no scene to play. */
    override fun runAction(id: String) {
        val grandpa = arena.grandpa
        // Any id not listed falls through and does nothing.
        when (id) {
            "scythe" -> grandpa.playMowScene(0)
            "mushroom" -> grandpa.playMushrooms(0)
            "ski" -> grandpa.playSkiing(0)
            "sunbathe" -> grandpa.playSunbathe(0)
            "spade" -> grandpa.startScript(GrandpaDiggingScene())
            "snowball" -> arena.throwSnowball()
            "skating" -> grandpa.playIceSkating()
            "tamburin" -> grandpa.playShaman(0)
            "swim" -> grandpa.playSwimming(false)
            "duck" -> grandpa.playSwimming(true)
            "sleigh" -> grandpa.playPigSledding(0)
            "artist" -> grandpa.playArtist(0)
            "kite" -> grandpa.playKite()
        }
    }

    fun getGround(): GroundStrip = ground

    /** The cow, which grandma's milking plays with. */
    fun getController(): Cow = arena.cow

    /** When the village's moments last happened (grandma's milking ...). */
    val timestamps = LandscapeTimestamps()

    /**
     * Reads "show_foreground" from the info's custom JSON on every access, with true as the
     * fallback passed in.
     */
    val isForegroundShown: Boolean
        get() = JsonUtils.getBoolean(this.info.getCustomJson(), "show_foreground", true)

    /** The house front: walkers in front of the house keep on this side of it. */
    object BOUNDARY {
        // The same value as the companion's worldZ, stageWidth.
        fun worldZ(): Float = stageWidth
    }

    /**
     * Derived lengths: stageWidthInset is 1218, houseEdge and validAreaHeight are 1090, pondBottom
     * is 960 and pondTop is 1140.
     */
    companion object {
        val baseWidth: Float = 780f
        val stageWidth: Float = 1220f
        val stageWidthInset: Float = stageWidth - 2
        val houseEdge: Float = stageWidth - 130f
        /** The depth of the village's walking area behind the road, where the bench stands. */
        val validAreaHeight: Float = houseEdge
        val fenceLength: Float = 1700f
        /** Just behind the house's front, where grandma stands in the door. */
        val worldZ: Float = stageWidth
        /** Just in front of the house's front: drawn there, grandma steps out of the door. */
        val pseudoZ: Float = stageWidth - 1
        private val pondBottom = stageWidth - 260f
        private val pondTop = pondBottom + 180f
        private val houseWidth = stageWidth - 640f
    }
}
