/*
 * Robolectric tests that launch the main activity on a 1280x720dp screen, take the cat from the
 * New Year landscape's arena, and run walkers or scripts on it in place of its own. Time moves
 * only when the main looper is idled. watch advances it in 16 ms steps and records each animation
 * clip that starts on a track until a condition holds. Platform.isTest is set before each test and
 * cleared after it.
 */
package app.cat

import platform.Platform
import android.os.Looper
import animal.AnimalPose
import events.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import village.NewYearLandscape
import village.ScriptSpineActor
import village.VillageArena
import village.level.VillageLevel.LevelType
import yo.app.MainActivity
import java.time.Duration

/** The cat as the launcher runs it: the arena creates and starts it, and its scripts take it over. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class CatTest {
    private lateinit var arena: VillageArena
    private lateinit var cat: Cat

    @After
    fun stop() {
        // Resets the flag that start sets, so it does not carry into other tests.
        Platform.isTest = false
    }

    @Before
    fun start() {
        // The test drives the characters itself: grandpa makes no choices of his own.
        Platform.isTest = true
        // setup() drives the activity through creation to a resumed, visible state.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        // Lets 100 ms of posted start-up work run before the cat is read from the arena.
        idle(100)
        cat = arena.cat
    }

    @Test
    fun theArenaCreatesTheCatAndStartsItsLifeAboutTheHouse() {
        // Identity checks: the cat is a direct child of the arena's container, runs a
        // CatGrandmaScript and is on the backyard level.
        assertTrue(cat.parent === arena.container)
        assertTrue(cat.script is CatGrandmaScript)
        assertEquals(LevelType.BACKYARD, cat.level)
    }

    @Test
    fun catChangesPoseThroughItsPoseClips() {
        // Starting from STAND, the way to LIE passes through two pose-change clips: stand to sit,
        // then sit to rest.
        cat.pose = AnimalPose.STAND
        val script = take(StillWalker())
        script.enqueueCommand(checkNotNull(cat.getPoseAnimation(AnimalPose.LIE)))
        // Records the track-0 clips for up to 4000 ms, until the pose becomes LIE.
        val clips = watch(0, 4000) { cat.pose == AnimalPose.LIE }
        assertEquals(listOf("pose_change/stand_to_sit", "pose_change/sit_to_rest"), clips)
        assertEquals(AnimalPose.LIE, cat.pose)
    }

    @Test
    fun idleWalkersStandStillLookAroundMoveTheTailAndSniff() {
        val still = take(StillWalker())
        val x = cat.worldX
        idle(1000)
        // Within one second the still walker finishes without moving the cat along x.
        assertTrue(still.isFinished)
        assertEquals(x, cat.worldX)

        for ((walker, clip) in listOf(TailWalker() to "walk/tracks/tail", SniffWalker() to "walk/tracks/sniff")) {
            take(walker)
            // Each walker must start its own clip on track 1 before it finishes, within 60 s.
            assertTrue(clip in watch(1, 60_000) { walker.isFinished })
        }
        val lookAround = LookAroundWalker()
        take(lookAround)
        val clips = watch(1, 60_000) { lookAround.isFinished }
        val looks = setOf("walk/tracks/look_around", "walk/tracks/look_face", "walk/tracks/tail", "walk/tracks/sniff")
        // Look-around may play any mix of these four clips, but at least one and nothing else.
        assertTrue(clips.isNotEmpty() && looks.containsAll(clips))
    }

    @Test
    fun yawnsInProfileAndCatchesABirdInTheTree() {
        take(YawningWalker())
        idle(100)
        assertEquals("idle/yawns_in_profile", cat.currentAnimations[0])
        // The yawn places the cat 300 units past the second coordinate of navigation node 23's
        // position.
        assertEquals(arena.navigation.getNode(23).position.values[1] + 300f, cat.worldZ)

        take(CatchBirdWalker())
        // Catching the bird starts at once, with no idling: its clip is already 4 s in, and the
        // cat stands 120 units left of node 8's x.
        assertEquals("scene/tree/up_catch_bird", cat.currentAnimations[0])
        assertEquals(4f, checkNotNull(cat.trackEntries[0]).trackTime)
        assertEquals(arena.navigation.getNode(8).position.values[0] - 120f, cat.worldX)
    }

    @Test
    fun climbsTheTreeSitsInItAndComesDown() {
        cat.level = LevelType.TREE
        cat.direction = 1
        val script = take(TreeShakeScript())
        val tree = checkNotNull(arena.getTreeSpineObject())
        var satInTree = false
        val clips = watch(0, 20_000) {
            // Checked on each poll while the idle clip plays: the tree's "cat" slot holds the
            // cat's own skeleton and the cat itself is hidden. The last such poll decides the
            // result.
            if (cat.currentAnimations[0] == "scene/tree/idle") satInTree = tree.getSlotSkeleton("cat") === cat.spineObject && !cat.isVisible
            script.isFinished
        }
        assertTrue(satInTree)
        assertEquals("scene/tree/up", clips[0])
        assertEquals("scene/tree/down", clips.last())
        // Between six and eight idle loops play in the tree before the cat comes down.
        assertTrue(clips.count { it == "scene/tree/idle" } in 6..8)
        // Coming down empties the slot and shows the cat again.
        assertNull(tree.getSlotSkeleton("cat"))
        assertTrue(cat.isVisible)
    }

    @Test
    fun aTreeShakeSkipsTheIdlesInTheTree() {
        cat.level = LevelType.TREE
        cat.direction = 1
        val script = take(TreeShakeScript())
        idle(1500)
        // After 1.5 s in the tree, a "tree_shake" event on the arena's bus leaves at most one more
        // idle before the down clip.
        arena.eventBus.dispatch(EventBus.Event("tree_shake"))
        val clips = watch(0, 5000) { script.isFinished }
        assertTrue(clips.count { it == "scene/tree/idle" } <= 1)
        assertEquals("scene/tree/down", clips.last())
    }

    @Test
    fun walksOnTheRoofAndFallsIntoTheBackyardOrOntoTheBench() {
        val roof = RoofScene()
        // Its walk to the roof's target leaves it hidden: the scene shows it.
        cat.hide()
        take(roof)
        // Taking the roof scene shows the cat again and puts it at z equal to the stage width.
        assertFalse(cat.isHidden)
        assertEquals(NewYearLandscape.stageWidth, cat.worldZ)
        // Stops either when the scene ends or when the chimney_black clip starts.
        val clips = watch(0, 20_000) { roof.isFinished || cat.currentAnimations[0] == "scene/on_roof/chimney_black" }
        assertEquals("scene/on_roof/start", clips[0])
        // There are two outcomes. Down from the roof leads to the backyard level at the backyard's
        // scale. Otherwise the cat falls through the chimney onto the bench's scale and then
        // reaches the bench level.
        if ("scene/on_roof/down" in clips) {
            idle(1200)
            assertEquals(LevelType.BACKYARD, cat.level)
            assertEquals(arena.villageMap.backyard.scale, cat.worldZ)
        } else {
            assertTrue("scene/on_roof/chimney_fall" in clips)
            assertEquals(arena.villageMap.bench.scale, cat.worldZ)
            idle(1200)
            assertEquals(LevelType.BENCH, cat.level)
        }
    }

    @Test
    fun drinksFromTheMilkBowlWhileThereIsMilkEmptyingItByLoops() {
        val bowl = arena.milkBowl
        bowl.load()
        // load attaches the bowl and registers "milk_bowl" on the arena's event bus.
        assertTrue(bowl.isAttached() && arena.eventBus.has("milk_bowl"))
        // A small fill that the drinking loops empty to exactly 0, after which the bowl is
        // inactive.
        bowl.fill = 0.05f
        val drink = take(DrinkMilkScript())
        assertTrue(bowl.active)
        val clips = watch(0, 60_000) { drink.isFinished }
        assertEquals("scene/drink_milk/start", clips[0])
        assertEquals("scene/drink_milk/end", clips.last())
        assertTrue(clips.any { it.startsWith("scene/drink_milk/loop") })
        assertEquals(0f, bowl.fill)
        assertFalse(bowl.active)
    }

    @Test
    fun besideGrandpaFishingItSitsAndStealsTheFishWhenHeSleeps() {
        // Grandpa's fishing scene posts these while he fishes and once he has fallen asleep.
        arena.eventBus.post(EventBus.Event("fishing", sticky = true))
        // Both events are posted, sticky, before the fisher script runs.
        arena.eventBus.post(EventBus.Event("fishing_sleep", sticky = true))
        val fisher = take(GrandpaFisherScript())
        idle(3000)
        // After 3 s beside grandpa, the cat sits.
        assertEquals(AnimalPose.SIT, cat.pose)
        val clips = watch(0, 120_000) { cat.currentAnimations[0] == "grandpa/fisher/eat_fish" }
        assertTrue(clips.containsAll(listOf("grandpa/fisher/to_bucket", "grandpa/fisher/fishing_steal")))
        idle(1200)
        // After eating the fish, the cat's last activity time is set above zero.
        assertTrue(cat.lastActivityTime() > 0)
        watch(0, 60_000) { cat.baseName == "run" }
        val x = cat.worldX
        idle(1000)
        // Once the run clip plays, the cat moves along x within a second while the fisher script
        // keeps going.
        assertTrue(Math.abs(cat.worldX - x) > 0f)
        assertFalse(fisher.isFinished)
    }

    /** Runs the script on the cat in place of its own, as the village's director does. */
    private fun <T : ScriptSpineActor> take(script: T): T {
        // runScript puts this script on the cat in place of the one it runs.
        cat.runScript(script)
        return script
    }

    /** The clips that start on the track from now until done, in order. */
    private fun watch(track: Int, maxMs: Int, done: () -> Boolean): List<String> {
        val clips = mutableListOf<String>()
        // Starts from the entry already on the track, so a clip that is already playing is not
        // counted.
        var last = cat.trackEntries[track]
        var ms = 0
        // Steps of 16 ms up to maxMs: 4000 ms allows 250 steps.
        while (!done() && ms < maxMs) {
            idle(16)
            ms += 16
            val entry = cat.trackEntries[track]
            // Records a change of entry identity. An empty track adds nothing but still becomes
            // last, so whatever starts after it is counted.
            if (entry != null && entry !== last) clips += entry.animationName
            last = entry
        }
        // Fails, listing the clips seen, when maxMs ran out before done held.
        assertTrue("timed out, clips $clips", done())
        return clips
    }

    private fun idle(ms: Long) {
        // Advances the paused main looper's clock by ms and runs the tasks that fall due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
