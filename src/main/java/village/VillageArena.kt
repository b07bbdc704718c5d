package village

import app.arena.ArenaScene
import app.cat.Cat
import app.grandma.Grandma
import app.grandma.GrandmaMood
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

/**
 * The village's arena: the scene that holds the village's own parts (fence, house, tree, pond
 * and the rest that NewYearLandscape adds) and, on top of them, what lives there. Once the
 * landscape can project its world, the arena draws its levels and starts its characters.
 */
class VillageArena : ArenaScene() {
    /** The id that groups the arena's skeletal-animation objects. */
    val spineManagerId: Long = nextSpineManagerId++

    /** The director of the village's still shots and tracks, once the village has one. */
    var director: ExtraController? = null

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

    val map: VillageMap
        get() = villageMap

    val sceneProvider: Navigation
        get() = navigation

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
        actor.scale = 0.78124994f
        actor.setWorldPositionXZ(navigation.getNode(8).position)
        actor.setPendingAnimation("idle")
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
    val grandpaActor: SpineActor?
        get() = container.children.firstOrNull { it.name == "grandpa" } as? SpineActor

    /** Where the characters sit on the bench. */
    val landscapeLayout: SeatPositions
        get() = SeatPositions

    /** The dog, once the arena has started. */
    lateinit var dog: DogActor
        private set

    /** The paired scene that two characters play now, if any. */
    val interactionController = InteractionController()

    private var started = false
    private var dogStarted = false

    private val infoListener: (DeltaEvent) -> Unit = { navGraphDebugView.refresh() }

    override fun update() {
        super.update()
        if (!started) {
            started = true
            start()
        }
        // The dog comes in from the screen's edge, so it starts once the screen has its size.
        if (!dogStarted && landscapeView.stage.width > 0) {
            dogStarted = true
            dog.loadAndRun {
                dog.onEnabled()
                dog.start()
            }
            cow.loadAndRun { cow.runScript(CowActor(0)) }
        }
    }

    /** Runs on the first frame, when the landscape's projector exists. */
    private fun start() {
        villageMap.renderAll(landscapeView)
        repeat(CHICKEN_COUNT) { addChicken() }
        addCat()
        addDog()
        addGrandma()
        cow = Cow(landscapeView)
        container.addChild(cow)
        navGraphDebugView.refresh()
        landscape.info.onChange.add(infoListener)
    }

    private fun addChicken() {
        val actor = SpineActor(landscapeView)
        actor.name = "chicken"
        container.addChild(actor)
        chickens.add(actor)
        val chicken = Chicken()
        actor.runScript(chicken)
        chicken.scatter2(25)
    }

    private fun addCat() {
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
        grandma.setWorldPositionXZ(navigation.getNode(GrandmaMood.HOUSE_NODE).position)
        container.addChild(grandma)
        grandma.loadAndRun {}
    }

    /** The colour that the village's shadows are tinted, 0xRRGGBB. */
    fun getShadowTint(): Int = SHADOW_TINT

    override fun dispose() {
        if (started) landscape.info.onChange.remove(infoListener)
        chickens.forEach { it.dispose() }
        if (::cat.isInitialized) cat.dispose()
        if (::dog.isInitialized) dog.dispose()
        if (::grandma.isInitialized) grandma.dispose()
        if (::cow.isInitialized) cow.dispose()
        super.dispose()
    }

    /** The house's door, which characters go in by. */
    fun getDoor(): House = (landscape as NewYearLandscape).house

    /** The village landscape the arena is part of. */
    fun getVillage(): NewYearLandscape = landscape as NewYearLandscape

    fun soundManager(): SoundManager = landscape.context.soundManager

    /** The frame x of the screen's edge on the side of the direction: 1 left, 2 right. */
    fun getScreenXOf(direction: Int): Float {
        val edge = Vector2(if (direction == 2) landscapeView.stage.width.toFloat() else 0f, 0f)
        container.globalToLocal(edge, edge)
        return edge.values[0]
    }

    private companion object {
        var nextSpineManagerId = 1L
        const val CHICKEN_COUNT = 3
        val COW_ROUTE_NODES = listOf(11, 42, 29, 30, 31, 32)
        const val SHADOW_TINT = 0x3A4A5A
    }
}
