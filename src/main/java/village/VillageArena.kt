package village

import app.arena.ArenaScene
import app.scene.GrandpaActor
import pig.PigSpine
import place.Place
import rs.core.p
import rs.lib.mp.pixi.Container
import village.level.VillageLevel
import app.cat.Cat
import app.grandma.Grandma
import app.grandma.GrandmaMood
import app.actor.command.FinishCommand
import app.scene.GrandpaBaseScene
import app.scripts.DogActivity
import app.scripts.DogSausageScene
import app.scripts.PairedScriptInteraction
import app.scripts.PlayDogStickScript
import app.scripts.PattyCakeScene
import app.scripts.SnowballFight
import app.village.cow.Cow
import app.village.cow.CowActor
import chicken.Chicken
import dog.DogActor
import events.EventBus
import geom.Vector2
import house.House
import landscape.spine.SpineActor
import navigation.Navigation
import rs.lib.mp.spine.SpineObject
import rs.core.event.DeltaEvent
import seating.SeatPositions
import sound.SoundManager
import village.level.VillageMap
import village.walk.ActorHelper
import village.walk.GoToSlotScript
import actor.Foreground

/**
 * The village's arena: the scene that holds the village's own parts (fence, house, tree, pond
 * and the rest that NewYearLandscape adds) and, on top of them, what lives there. Once the
 * landscape can project its world, the arena draws its levels and starts its characters.
 */
class VillageArena : ArenaScene() {
    /** The id that groups the arena's skeletal-animation objects. */
    val spineManagerId: Long = nextSpineManagerId++

    /** The director of the village's still shots and tracks. */
    var director: ExtraController? = VillageScene(this)

    /**
     * Throws if director has been set to null.
     */
    fun getExtraController(): ExtraController = checkNotNull(director) { "The village has no shot director" }

    /** What happens in the village: the characters post and hear events here. */
    val eventBus = EventBus()

    /** Shows the navigation graph when the landscape's show_nav_graph is set. */
    val navGraphDebugView = NavGraphDebugView(this)

    /** Where the village's characters walk: the nodes and edges the debug view lays out. */
    val navigation: Navigation
        get() = navGraphDebugView.navGraph

    fun getNavigationGraph(): Navigation = navigation

    /** The nodes, left to right, of the lane that the cow walks and grazes on; it leaves by the last. */
    fun getRouteNodes(): List<Int> = COW_ROUTE_NODES

    /** The village's depth levels: backyard, bench, tree and road. */
    val villageMap: VillageMap by lazy { VillageMap(navigation) }

    /**
     * map, sceneProvider, nodes and levels are aliases: they return the same navigation and
     * villageMap objects.
     */
    val map: VillageMap
        get() = villageMap

    val sceneProvider: Navigation
        get() = navigation

    val nodes: Navigation
        get() = navigation

    val levels: VillageMap
        get() = villageMap

    /**
     * The list is filled in start() with CHICKEN_COUNT actors, and each one is disposed in
     * dispose().
     */
    val chickens = mutableListOf<SpineActor>()

    /** The cat, once the arena has started. */
    lateinit var cat: Cat
        private set

    /** The bowl that grandma fills with milk for the cat. */
    val milkBowl = MilkBowl(this)

    /** The tree at node 8 that the cat climbs: a skeleton with a slot, "cat", to sit the cat in. */
    private val tree: SpineActor by lazy {
        val actor = SpineActor(landscapeView)
        actor.name = "tree_spn"
        landscape.treesController.add(actor)
        actor.scale = 0.78124994f
        actor.setWorldPositionXZ(navigation.getNode(8).position)
        actor.setPendingAnimation("idle")
        // Index 0 draws the tree behind every other child of the container.
        container.addChildAt(actor, 0)
        actor.loadAndRun {}
        actor
    }

    /** Grandma, once the arena has started. */
    lateinit var grandma: Grandma
        private set

    /** The cow, once the arena has started. */
    lateinit var cow: Cow
        private set

    /** Grandpa, once he is in the village. */
    val grandpaActor: GrandpaActor
        get() = grandpa

    /** Where the characters sit on the bench. */
    val landscapeLayout: SeatPositions
        get() = SeatPositions

    /** Grandpa, once the arena has started. */
    lateinit var grandpa: GrandpaActor
        private set

    /** The props of grandpa's scenes: the door, the trees, the well, the stump, the snowman. */
    val sceneObjects = GrandpaSceneObjects(this)

    private val house = VillageHouse()

    /** The house as the characters use it: its door. */
    fun getHouse(): VillageHouse = house

    private var stickActor: SpineActor? = null
    private var sausageActor: SpineActor? = null

    /** Grandpa's stick, for the dog, once made. */
    fun getStickActor(): SpineActor? = stickActor

    fun setStickActor(actor: SpineActor?) {
        stickActor = actor
    }

    /** Grandpa's sausage, for the dog, once made. */
    fun getSausageActor(): SpineActor? = sausageActor

    fun setSausageActor(actor: SpineActor?) {
        sausageActor = actor
    }

    /** Grandpa's umbrella, which he opens in the rain; it plays its own clip while open. */
    private val umbrellaActor: PigSpine by lazy {
        PigSpine(landscapeView).also {
            it.name = "umbrella"
            it.assetName = "grandpa"
            it.skinName = "grandpa"
            it.attachmentNames = arrayOf("umbrella.skel")
            it.setPendingAnimation("animation")
            it.isVisible = false
        }
    }

    fun getUmbrella(): PigSpine = umbrellaActor

    fun getUmbrellaPlayer(): SpineActor = umbrellaActor

    /** The pig, that runs out of the house with grandpa now and then, and that he takes sledding. */
    private val pigActor: PigSpine by lazy {
        PigSpine(landscapeView).also {
            it.name = "pig"
            it.assetName = "grandpa"
            it.skinName = "grandpa"
            it.attachmentNames = arrayOf("pig.skel")
            it.isVisible = false
            container.addChild(it)
            it.loadAndRun {}
        }
    }

    fun getPig(): PigSpine = pigActor

    /** The snowman's skeleton, once loaded (its actor is at spot 8). */
    var snowman: SpineObject? = null

    /** The layer over the village that the new-year shot hides: the foreground. */
    val overlay: Foreground
        get() = getVillage().foreground

    /** A passer-by, out of sight until a [walker.WalkerScript] walks it. */
    val walker: SpineActor by lazy {
        SpineActor(landscapeView).also {
            it.name = "walker"
            it.isVisible = false
            container.addChild(it)
            it.loadAndRun {}
        }
    }

    /** The bar by the tree (node 8) that grandpa does his pull-ups on: it bends with him. */
    private val pullUpBar: SpineActor by lazy {
        SpineActor(landscapeView).also {
            it.name = "pull_up_bar"
            it.assetName = "grandpa"
            it.skinName = "grandpa"
            it.attachmentNames = arrayOf("pull_up_bar.skel")
            it.setWorldPositionXZ(navigation.getNode(8).position)
            container.addChild(it)
            it.loadAndRun {}
        }
    }

    fun pullUpBar(): SpineActor = pullUpBar

    /** A lane across the village, left to right, that the pig runs along: the road in front. */
    val idleSpots = listOf(24, 5, 0, 1, 48, 21, 22)

    /** The other lane the pig runs along, left to right: behind the house. */
    val playSpots = listOf(39, 38, 37, 43, 15, 11, 42, 29, 30, 31, 32)

    /** The animals grandpa looks after. */
    private val animals = VillageAnimals(this)

    fun getAnimals(): VillageAnimals = animals

    /** The horse grandpa may ride. */
    val horse = Horse()

    /** Whether a tap on grandpa changes his clothes. */
    var skinCyclingEnabled = false

    /** The layer the characters and the props of their scenes are in. */
    fun getSceneContainer(): Container = container

    private val tracedActors = mutableListOf<SpineActor>()

    /** Logs where the actor goes, every frame, when show is set (the landscape's show_actor_trace). */
    fun registerActorTrace(actor: SpineActor, show: Boolean) {
        // When show is false the actor isn't listed, so grandpaTick logs nothing for it.
        if (show) tracedActors.add(actor)
    }

    /** Where grandpa is: the level he stands on, or none while he is in the house. */
    fun getGrandpaPlace(): Place {
        // A hidden grandpa counts as being in the house.
        if (!grandpa.isVisible) return Place(null)
        val position = Vector2(grandpa.worldX, grandpa.worldZ)
        // The first level whose area holds grandpa wins. If none holds him, the Place has no
        // level, the same as while he is hidden.
        val level = villageMap.levels.filterIsInstance<VillageLevel>().firstOrNull { Place(it).contains(position) }
        return Place(level)
    }

    /** Grandpa and grandma play patty-cake, on the road or by the tree. */
    fun playPattyCake() {
        val scene = PattyCakeScene(grandpa, grandma)
        scene.chooseVariant()
        startPair(scene, scene.variantPrefix, scene.GrandpaSpine(), scene.GrandmaSpine())
    }

    /** Grandpa and grandma throw snowballs, on the road or by the tree, from the sides rolled. */
    fun throwSnowball() {
        val fight = SnowballFight(grandpa, grandma)
        fight.rollSide()
        startPair(fight, fight.getPlayName(), fight.GrandpaSnowballSlot(), fight.GrandmaSnowballSlot())
    }

    /**
     * Grandpa's scene with the dog where he is, out of the house first: he throws it the stick, or
     * gives it a sausage. The scene binds the two and ends once both have done their part.
     */
    fun createDogScene(sausage: Boolean): GrandpaBaseScene = object : GrandpaBaseScene("grandpa_dog") {
        lateinit var play: DogActivity

        // play is only set here, so onReset relies on onStart having run first.
        override fun onStart() {
            play = if (sausage) DogSausageScene(grandpa, dog) else PlayDogStickScript(grandpa, dog)
            if (!grandpa.isVisible) enterScene()
            // The task is queued, so it is set only after the steps queued before it, including
            // any that enterScene adds.
            enqueueCallback { setPendingTask(play) }
        }

        override fun onReset() {
            // While the dog's scriptB still has an aiFunc, the scene waits 100 rather than
            // finishing.
            if (play.scriptB.aiFunc != null) enqueueWait(100) else enqueueCommand(FinishCommand())
        }
    }

    /**
     * Both take the pair's activity on and go to their slots, out of the house first; there the
     * slots' scripts wait for each other, and grandpa's binds the pair.
     */
    private fun startPair(pair: PairedScriptInteraction, activity: String, grandpaSlot: BikeBehaviorBase, grandmaSlot: BikeBehaviorBase) {
        // The pair becomes the current interaction before either character starts walking to its
        // slot.
        p("village: $activity")
        interactionController.currentInteraction = pair
        grandpa.startActivity(activity)
        grandma.startActivity(activity)
        grandpa.runScript(GoToSlotScript(grandpaSlot))
        grandma.runScript(GoToSlotScript(grandmaSlot))
    }

    private var raining = false

    /** When rain (or snow) starts to fall, the village's scenes out of doors hear "rain" and end. */
    private val weatherListener: (Any?) -> Unit = {
        val falling = landscape.context.weather.sky.precipitation.isActive
        if (falling && !raining) eventBus.post(EventBus.Event("rain"))
        raining = falling
    }

    /**
     * deltaMs is turned into seconds, so 16 ms becomes 0.016. Grandma is advanced here too, so she
     * must already exist.
     */
    private val grandpaTick: (Long) -> Unit = { deltaMs ->
        grandpa.onTransitionTime(deltaMs / 1000f)
        grandma.onTransitionTime(deltaMs / 1000f)
        for (actor in tracedActors) p("trace ${actor.name}: ${actor.worldX}, ${actor.worldZ}")
    }

    /** The dog, once the arena has started. */
    lateinit var dog: DogActor
        private set

    /** The paired scene that two characters play now, if any. */
    val interactionController = InteractionController()

    /** The points grandpa earns in his scenes (feeding the chickens). */
    val score = Score()

    private var started = false
    private var dogStarted = false

    /**
     * When the landscape's info changes, the nav graph view is laid out again. The listener is
     * removed in dispose().
     */
    private val infoListener: (DeltaEvent) -> Unit = { navGraphDebugView.refresh() }

    /**
     * The first frame runs start(). The dog and the cow wait for a later check, once the stage has
     * a width.
     */
    override fun update() {
        super.update()
        if (!started) {
            started = true
            start()
        }
        // The dog comes in from the screen's edge, so it starts once the screen has its size.
        if (!dogStarted && landscapeView.stage.width > 0) {
            // This is set before the load is asked for, so frames that come while the dog loads
            // don't load it again.
            dogStarted = true
            dog.loadAndRun {
                dog.onEnabled()
                dog.start()
            }
            // The cow is created in start(), which has already run by this point, so the lateinit
            // is set here.
            cow.loadAndRun { cow.runScript(CowActor(0)) }
        }
    }

    /** Runs on the first frame, when the landscape's projector exists. */
    private fun start() {
        // The levels are drawn first, and the characters are added over them. Grandma must come
        // before grandpa, because addGrandpa registers grandpaTick, and that reads grandma on
        // every tick.
        villageMap.renderAll(landscapeView)
        repeat(CHICKEN_COUNT) { addChicken() }
        addCat()
        addDog()
        addGrandma()
        addGrandpa()
        cow = Cow(landscapeView)
        container.addChild(cow)
        navGraphDebugView.refresh()
        landscape.info.onChange.add(infoListener)
    }

    private fun addChicken() {
        val actor = SpineActor(landscapeView)
        actor.name = "chicken"
        container.addChild(actor)
        // Each actor is listed before its script runs, so VillageAnimals sees it from the start.
        chickens.add(actor)
        val chicken = Chicken()
        actor.runScript(chicken)
        chicken.scatter(25)
    }

    private fun addCat() {
        // Reading the lazy tree builds it now: it joins the treesController at child index 0,
        // behind everything else, before the cat that climbs it exists.
        tree
        cat = Cat(landscapeView)
        container.addChild(cat)
        cat.loadAndRun { cat.start() }
    }

    fun getTreeActor(): SpineActor = tree

    /** Whether the arena plays: it has started and is in its landscape. */
    fun isActive(): Boolean = started && container.parent != null

    fun getTreeSpineObject(): SpineObject? = tree.spineObject

    private fun addDog() {
        dog = DogActor(landscapeView)
        container.addChild(dog)
        dog.onLandscapeSet(landscape.info)
    }

    private fun addGrandma() {
        grandma = Grandma(landscapeView)
        // She starts in the house, as grandpa: out of sight until her scripts bring her out (GrandmaMood.onInit).
        grandma.setWorldPositionXZ(navigation.getNode(GrandmaMood.HOUSE_NODE).position)
        grandma.isVisible = false
        container.addChild(grandma)
        grandma.loadAndRun { grandma.onEnabled() }
    }

    /** Grandpa comes in the house; once loaded, he starts his life as the running app starts it. */
    private fun addGrandpa() {
        // Each loader must be started, or its callback never places the prop.
        sceneObjects.loadDoor { door -> house.setDoorActor(sceneObjects.placeDoor(door)) }.start()
        sceneObjects.loadWell { sceneObjects.placeWell(checkNotNull(it)) }.start()
        sceneObjects.loadWoodLog { sceneObjects.placeStump(checkNotNull(it)) }.start()
        sceneObjects.loadTree2 { sceneObjects.placeTree2(checkNotNull(it)) }.start()
        sceneObjects.loadTreeAdd { sceneObjects.placeTreeAdd(checkNotNull(it)) }.start()
        // The snowman is stored even when it is null; the other props require a value.
        sceneObjects.loadSnowman { snowman = it; sceneObjects.placeSnowman(it) }.start()
        grandpa = GrandpaActor(landscapeView)
        // Grandpa starts hidden at the house node, as grandma does, until his scripts bring him
        // out.
        grandpa.setWorldPositionXZ(navigation.getNode(GrandmaMood.HOUSE_NODE).position)
        grandpa.isVisible = false
        container.addChild(grandpa)
        grandpa.loadAndRun {
            grandpa.onEnabled()
            grandpa.start()
        }
        landscape.context.onTick.add(grandpaTick)
        landscape.context.weather.onChange.add(weatherListener)
    }

    /** The colour that the village's shadows are tinted, 0xRRGGBB. */
    fun getShadowTint(): Int = SHADOW_TINT

    /**
     * Each part is disposed only if it was created, so disposing before the first frame is
     * allowed.
     */
    override fun dispose() {
        // infoListener is added only in start(), which runs only once started is true.
        if (started) landscape.info.onChange.remove(infoListener)
        chickens.forEach { it.dispose() }
        if (::cat.isInitialized) cat.dispose()
        if (::dog.isInitialized) dog.dispose()
        if (::grandma.isInitialized) grandma.dispose()
        // The tick and weather listeners are added in addGrandpa right after grandpa is set, so
        // grandpa being set means both are registered.
        if (::grandpa.isInitialized) {
            landscape.context.onTick.remove(grandpaTick)
            landscape.context.weather.onChange.remove(weatherListener)
            grandpa.dispose()
        }
        if (::cow.isInitialized) cow.dispose()
        super.dispose()
    }

    /** The house's door, which characters go in by. */
    fun getDoor(): House = (landscape as NewYearLandscape).house

    /** The village landscape the arena is part of. */
    fun getVillage(): NewYearLandscape = landscape as NewYearLandscape

    /** The kind of actor that grandpa's paired scenes take as his partner: grandma. */
    fun partnerType(): ActorHelper.Kind = ActorHelper.Kind.GRANDMA

    fun soundManager(): SoundManager = landscape.context.soundManager

    /** The frame x of the screen's edge on the side of the direction: 1 left, 2 right. */
    fun getScreenXOf(direction: Int): Float {
        // Only 2 means the right edge, and any other value gives 0. The stage x is then changed
        // into the container's own coordinates.
        val edge = Vector2(if (direction == 2) landscapeView.stage.width.toFloat() else 0f, 0f)
        container.globalToLocal(edge, edge)
        return edge.values[0]
    }

    private companion object {
        /**
         * This counter is shared by every arena, so each one takes the next id, starting at 1.
         */
        var nextSpineManagerId = 1L
        const val CHICKEN_COUNT = 3
        /**
         * This route is the same as the last six nodes of playSpots.
         */
        val COW_ROUTE_NODES = listOf(11, 42, 29, 30, 31, 32)
        const val SHADOW_TINT = 0x3A4A5A
    }
}
