/*
 * Robolectric tests of the village's actor framework and chickens in the launcher's
 * NewYearLandscape. Setup sets the static Platform.isTest before the activity is built and clears
 * it after each test, so state does not leak between tests. Most tests take over a chicken's
 * ScriptSpineActor with takeOver, which installs a test AI and empties its command queue. They
 * then queue commands and advance the main looper. Each idle call runs the looper for the whole
 * span at once, and checks read the queue's current command, the actor's animations, or events on
 * the arena's EventBus.
 */
package village

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import app.actor.command.ActorCommand
import app.actor.command.Barrier
import app.actor.command.CommandRegistry
import app.actor.command.DelayCommand
import app.actor.command.GoCommand
import app.actor.command.MoveAction
import app.actor.command.StayCommand
import chicken.Chicken
import events.EventBus
import geom.Vector2
import landscape.spine.SpineActor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import platform.Platform
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.DisplayObject
import village.level.VillageLevel.LevelType
import yo.app.MainActivity
import java.time.Duration

/** The village's characters as the launcher runs them: the actor framework and the chickens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class VillageActorsTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var landscape: NewYearLandscape
    private lateinit var arena: VillageArena

    /** A command that notes when it starts and runs, and ends only when told. */
    private class Step(private val name: String, private val log: MutableList<String>) : ActorCommand() {
        override fun describe() = name

        override fun execute() {
            log += "start $name"
        }

        override fun update(delta: Float) {
            log += "update $name"
        }
    }

    @Before
    fun start() {
        // These tests drive the chickens themselves: grandpa, who feeds and startles them, makes no
        // choices of his own (Platform.isTest, the app's switch for such a harness).
        Platform.isTest = true
        // The flag must be set before the activity is built so the landscape is created in test
        // mode.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        landscape = controller.get().landscapeView.landscape as NewYearLandscape
        arena = landscape.arena
        idle(500)
    }

    @After
    fun stop() {
        Platform.isTest = false
    }

    @Test
    fun commandQueueRunsCommandsInOrderUntilTheyFinish() {
        val log = mutableListOf<String>()
        val script = takeOver(arena.chickens[0]) { }
        val first = Step("first", log)
        script.enqueueCommand(first)
        script.enqueueCommand(Step("second", log))
        idle(100)
        assertEquals("start first", log[0])
        // More than three updates in 100 ms while the second command has not started: a command
        // keeps running until it finishes.
        assertTrue(log.count { it == "update first" } > 3)
        assertFalse("start second" in log)

        // Commands queued while one runs go ahead of the queue when it finishes.
        script.queueCommand(Step("pending", log))
        first.finish()
        idle(50)
        // "second" must not have started yet.
        assertEquals(listOf("start first", "start pending"), log.filter { it.startsWith("start") })

        // A forced command ends early.
        script.commandQueue.clear()
        val delay = DelayCommand(60_000)
        script.enqueueCommand(delay)
        script.enqueueCommand(Step("after delay", log))
        // Starts the delay at once instead of on the next frame.
        script.commandQueue.ensureCurrentStarted()
        idle(50)
        // After 50 ms the 60 000-long delay is still current; force() ends it early and the next
        // command starts.
        assertSame(delay, script.commandQueue.currentCommand)
        delay.force()
        idle(50)
        assertTrue("start after delay" in log)

        // An emptied queue of an autonomous script asks its AI for more.
        script.commandQueue.currentCommand.finish()
        var asked = 0
        script.injectAI { asked++; it.enqueueCommand(Step("from ai", log)) }
        idle(50)
        // The AI is asked only once, since it refilled the queue.
        assertEquals(1, asked)
        assertTrue("start from ai" in log)

        val registry = CommandRegistry()
        registry.register(DelayCommand::class) { throw IllegalArgumentException() }
        // The second registration for the same class replaces the throwing factory; otherwise
        // create would throw.
        registry.register(DelayCommand::class) { args -> DelayCommand(args[0] as Long) }
        // The trailing arguments reach the factory as args, so args[0] is the 100L.
        val created = registry.create(DelayCommand::class, 100L)
        assertTrue(created is DelayCommand)
        assertEquals(DelayCommand::class, created.type)
    }

    @Test
    fun barrierHoldsTwoScriptsUntilBothReachIt() {
        val log = mutableListOf<String>()
        val a = takeOver(arena.chickens[0]) { }
        val b = takeOver(arena.chickens[1]) { }
        // Each script lists the other, and a Barrier releases only when every linked script has
        // reached one.
        a.activeTags.add(b)
        b.activeTags.add(a)
        a.enqueueCommand(Barrier())
        a.enqueueCommand(Step("a after", log))
        b.enqueueCommand(DelayCommand(1000))
        b.enqueueCommand(Barrier())
        b.enqueueCommand(Step("b after", log))
        // At 500 ms b is still in its 1000 ms delay, so a waits at its barrier and neither "after"
        // step has started.
        idle(500)
        assertTrue(a.commandQueue.currentCommand is Barrier)
        assertTrue(log.isEmpty())
        // By 1500 ms b has reached its barrier too, and both scripts go on.
        idle(1000)
        assertTrue("start a after" in log)
        assertTrue("start b after" in log)
    }

    @Test
    fun walksToANodeAndIntoTheHouse() {
        val actor = arena.chickens[0]
        val script = takeOver(actor) { }
        val clips = mutableListOf<String>()
        // The actor starts on node 25 facing direction 2, toward node 26, so no turn is needed.
        actor.worldPositionXZ = script.navigation.getNode(25).position
        actor.direction = 2
        // Standing and facing the node: the walk starts, goes and stops.
        script.enqueueCommand(StayCommand(false))
        script.enqueueCommand(GoCommand(26, Vector2()).also { it.setStop(true) })
        runWatching(actor, clips, 15_000) { script.commandQueue.isIdle }
        // Exactly one walk start and one stop, because runWatching records a clip only when it
        // differs from the last one.
        assertEquals(listOf("walk/start", "walk/stop"), clips.filter { it == "walk/start" || it == "walk/stop" })
        // It arrives within 10 units of node 26's x.
        assertEquals(script.navigation.getNode(26).position.values[0], actor.worldX, 10f)

        // The house is behind: the walk there turns round first, then the actor waits at the door,
        // walks in and is gone.
        clips.clear()
        var gone: EventBus.Event? = null
        // The behaviour dispatches a "disappear" event when the actor goes in; the listener keeps
        // it so its source can be checked.
        arena.eventBus.addListener("disappear", object : EventBus.Listener {
            override fun onEvent(e: Any?) {
                gone = e as EventBus.Event
            }
        })
        val house = GoHouseTask()
        val goHouse = house.createBehavior(actor)
        actor.runScript(goHouse)
        runWatching(actor, clips, 60_000) { gone != null }
        // The event's source is the house behaviour itself, not the actor.
        assertSame(goHouse, gone!!.source())
        assertTrue(clips.toString(), clips.containsAll(listOf("walk/turn", "walk/stop")))
        // The house lies opposite, so the actor ends facing direction 1 after a "walk/turn".
        assertEquals(1, actor.direction)
        assertEquals(arena.navigation.getNode(2).position.values[0], actor.worldX, 10f)
        // Walking in removes the actor from the display tree entirely.
        assertNull(actor.parent)
        assertFalse(actor in arena.container.children)
    }

    @Test
    fun chickensPeckIdleWanderAndRunAway() {
        val chicken = arena.chickens[0]
        val script = chicken.script as Chicken
        val commands = mutableSetOf<String>()
        val start = chicken.worldPositionXZ
        var moved = 0f
        // 2400 steps of 16 ms, 38.4 seconds of the chicken's own AI.
        repeat(60 * 40) {
            idle(16)
            // Only the part before '(' is kept, so commands that print their arguments are grouped
            // by kind.
            commands += script.commandQueue.currentCommand.describe().substringBefore('(')
            moved = maxOf(moved, chicken.worldPositionXZ.sub(start).length())
        }
        assertTrue(commands.toString(), commands.containsAll(listOf("peck", "idle", "move")))
        assertTrue(moved > 5f)

        // A tap near a chicken sends it off to another of its nodes.
        val tap = chicken.parent.localToGlobal(Vector2(chicken.x, chicken.y))
        val time = SystemClock.uptimeMillis()
        // A real MotionEvent through the stage view's touch handling, unlike the direct stage
        // dispatch in the other tests.
        controller.get().stageView.dispatchTouchEvent(
            MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, tap.values[0], tap.values[1], 0)
        )
        assertEscape(script)

        // A falling book near the chickens scatters them.
        for (other in arena.chickens) (other.script as Chicken).commandQueue.clear()
        val source = arena.chickens[1].script!!
        arena.eventBus.dispatch(EventBus.Event("book_fall", source))
        for (other in arena.chickens) {
            // Only chickens within 100 units of the event's source must escape; those farther away
            // are not checked.
            if (other.worldPositionXZ.sub(source.actorPosition).length() < 100f) assertEscape(other.script as Chicken)
        }
    }

    @Test
    fun sceneObjectsHandTheNewStickAndSausageToTheirCallbacks() {
        val loaded = mutableListOf<String>()
        val stick = arena.sceneObjects.getOrCreateStick { loaded += it.name }
        val sausage = arena.sceneObjects.getOrCreateSausage { loaded += it.name }
        idle(100)
        // Callbacks run in request order once loading finishes within the 100 ms.
        assertEquals(listOf("stick", "sosiska"), loaded)
        assertSame(stick, arena.getStickActor())
        assertSame(sausage, arena.getSausageActor())
    }

    @Test
    fun villageMapTellsTheLevelsOfItsDepths() {
        val map = arena.villageMap
        val bench = map.getLevel(LevelType.BENCH)
        // The bench level's scale equals node 34's second coordinate, and the tree level's is node
        // 8's plus 1.
        assertEquals(arena.navigation.getNode(34).position.values[1], bench.scale, 0f)
        assertEquals(arena.navigation.getNode(8).position.values[1] + 1, map.getLevel(LevelType.TREE).scale, 0f)
        assertSame(LevelType.ROAD, map.getLevelType("road"))
        assertSame(map.getLevel(LevelType.TREE), bench.getNextLevel())
        assertSame(map.getLevel(LevelType.BACKYARD), bench.getPreviousLevel())
        // From BENCH, argument 4 gives TREE; from BACKYARD, argument 3 gives no level.
        assertSame(LevelType.TREE, map.getAdjacentLevelId(LevelType.BENCH, 4))
        assertNull(map.getAdjacentLevelId(LevelType.BACKYARD, 3))
        assertNull(map.getNextLevel(LevelType.ROAD))
        // The bench's walk range is wider than the tree's.
        assertTrue(bench.walkRange.max - bench.walkRange.min > map.getLevel(LevelType.TREE).walkRange.max - map.getLevel(LevelType.TREE).walkRange.min)
    }

    @Test
    fun navGraphShowsWhenTheLandscapeAsks() {
        assertTrue(named("debug_node").isEmpty())
        // Setting customJson shows the graph at once, with no frames run: one node marker per
        // graph node, one edge marker per edge and two flags.
        landscape.info.customJson = JSONObject("{\"show_nav_graph\": true}")
        val graph = arena.navigation
        assertEquals(graph.nodes.size, named("debug_node").size)
        assertEquals(graph.edgeCount, named("debug_edge").size)
        assertEquals(2, named("flag").size)
        // Matches the marker for node 2 by exact x and then checks its z.
        val node2 = named("debug_node").first { it.worldX == graph.getNode(2).position.values[0] }
        assertEquals(graph.getNode(2).position.values[1], node2.worldZ, 0f)
        landscape.info.customJson = JSONObject("{\"show_nav_graph\": false}")
        assertTrue(named("debug_node").isEmpty())
    }

    @Test
    fun aCharacterFacingLeftIsMirroredAndStaysAboveItsFeet() {
        val chicken = arena.chickens[0]
        // Direction 1 must mirror the body with a negative scaleX, while direction 2 keeps it
        // positive.
        for (direction in listOf(1, 2)) {
            chicken.direction = direction
            idle(50)
            val body = chicken.children.first { it is rs.lib.mp.spine.SpineObject } as rs.lib.mp.spine.SpineObject
            val shape = body.children[0] as rs.lib.mp.pixi.Sprite
            val feet = body.localToGlobal(Vector2(0f, 0f)).values[1]
            val bottom = shape.localToGlobal(Vector2(0f, shape.height)).values[1]
            val top = shape.localToGlobal(Vector2(0f, 0f)).values[1]
            // The shape's bottom edge stays on the body's origin, its feet, in either direction,
            // and its top stays above it.
            assertEquals(feet, bottom, 0.01f)
            assertTrue(top < feet)
            assertEquals(if (direction == 1) -1f else 1f, Math.signum(body.scaleX))
        }
    }

    @Test
    fun aSeasonChangeReachesAPlainKotlinListenerAndFinishes() {
        val context = landscape.context
        context.setSeasonId("summer")
        var changes = 0
        landscape.availableActionsChange.add { changes++ }
        context.setSeasonId("winter")
        // Exactly one notification per season change, reaching a plain Kotlin lambda.
        assertEquals(1, changes)
        assertTrue("ski" in landscape.actions.map { it.id })
    }

    /** Puts the actor's script under an AI of the test, with nothing queued. */
    private fun takeOver(actor: SpineActor, ai: (ScriptSpineActor) -> Unit): ScriptSpineActor {
        // !! fails here if the actor has no script.
        val script = actor.script!!
        script.injectAI(ai)
        script.commandQueue.clear()
        // Leaves the empty queue started, so commands queued next begin on the following frame.
        script.commandQueue.ensureCurrentStarted()
        return script
    }

    /**
     * Polls every 16 ms until done() or maxMs, recording the actor's first animation track only
     * when it is non-empty and differs from the last recorded clip, so repeats collapse into one
     * entry.
     */
    private fun runWatching(actor: SpineActor, clips: MutableList<String>, maxMs: Int, done: () -> Boolean) {
        var ms = 0
        while (!done() && ms < maxMs) {
            idle(16)
            ms += 16
            val clip = actor.currentAnimations[0]
            if (clip.isNotEmpty() && clips.lastOrNull() != clip) clips += clip
        }
        // Fails with the clips seen so far if done() is still false when time runs out.
        assertTrue("not done in $maxMs ms: $clips", done())
    }

    private fun assertEscape(script: Chicken) {
        // The first pending command must be a MoveAction to node 27 or 28, the chickens' escape
        // nodes.
        val move = script.commands.firstOrNull() as? MoveAction
        assertTrue(script.commands.toString(), move != null && move.destination in listOf(27, 28))
    }

    /**
     * The cast throws if a child with that name is not a LandscapeActor.
     */
    private fun named(name: String): List<yo.lib.mp.gl.landscape.actor.LandscapeActor> =
        arena.container.children.filter { it.name == name }.map { it as yo.lib.mp.gl.landscape.actor.LandscapeActor }

    private fun idle(ms: Long) {
        // A single idleFor covering the whole span, unlike the 16 ms stepping loops in the other
        // test files.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
