package app.grandma

import platform.Platform
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import animal.GoTargetScript
import app.cat.CatGrandmaScript
import app.cat.RoofScene
import app.scene.GrandmaKnitScene
import village.ScriptSpineActor
import app.village.cow.CowActor
import events.EventBus
import village.NewYearLandscape
import village.VillageArena
import village.VillageScene
import village.walk.GoToSlotScript
import yo.app.MainActivity
import java.time.Duration

/** Grandma as the launcher runs her: she is in the village, and her scripts run on her. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class GrandmaTest {
    private lateinit var arena: VillageArena
    private lateinit var grandma: Grandma

    @After
    fun stop() {
        // Platform.isTest is one shared switch. It is set back after every test so that no later
        // test starts in test mode.
        Platform.isTest = false
    }

    @Before
    fun start() {
        // The test drives the characters itself: grandpa and the cat make no choices of their own.
        Platform.isTest = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        // Lets the main looper run 100 ms of its clock so the arena settles before grandma is read
        // from it.
        idle(100)
        grandma = arena.grandma
    }

    @Test
    fun testbedPutsGrandmaAtTheDoorStanding() {
        // She is moved 300 off her spot first, so the door check below shows that the testbed
        // itself put her there.
        grandma.worldX += 300f
        val script = TestbedScene()
        grandma.runScript(script)
        idle(200)
        assertSame(arena.container, grandma.parent)
        assertEquals(1, script.flags)
        assertEquals(2, script.startState)
        // Only x is compared, against the house node's position, within 0.01.
        assertEquals(arena.navigation.getNode(GrandmaMood.HOUSE_NODE).position.values[0], grandma.worldX, 0.01f)
        assertTrue(grandma.isVisible)
        assertEquals("stand", grandma.currentAnimations[0])
        assertFalse(script.isFinished)
    }

    @Test
    fun grandmaWalksFromTheDoorToHerBenchAtAWalkingPaceAndStopsAtHerSeat() {
        // As the director's summer track starts her, less its flag 1: she walks from the door.
        val script = GrandmaBenchScript(0)
        grandma.runScript(script)
        // The seat is node 34's x plus her own offset from the landscape layout.
        val seat = arena.navigation.getNode(34).position.values[0] + arena.landscapeLayout.getPosition(grandma)
        val xs = mutableListOf(grandma.worldX)
        // The cap of 600 samples is 60 s of looper time. Each sample is 100 ms apart.
        while (grandma.currentAnimations[0] != "bench/start" && xs.size < 600) {
            idle(100)
            xs += grandma.worldX
        }
        // The most she covers in any second of her walk: of the order of the cat's 60 and grandpa's 78.
        val pace = xs.windowed(11, partialWindows = true).maxOf { Math.abs(it.last() - it.first()) }
        assertTrue("$pace", pace in 40f..120f)
        // Her smallest x stays within 5 of the seat, so she never overshoots it on the way.
        assertTrue("${xs.min()} < $seat", xs.min() > seat - 5f)
        assertEquals(seat, grandma.worldX, 5f)
    }

    @Test
    fun grandmaMilksTheCowWhichWaitsAndIsReleased() {
        val cow = arena.cow
        // What grandma plays when the cow is told that the milking is over.
        val clipsAtRelease = mutableListOf<String>()
        // The clip is read when the event arrives, not when the loop next samples.
        arena.eventBus.addListener("cow_finish_milk", object : EventBus.Listener {
            override fun onEvent(e: Any) {
                clipsAtRelease += grandma.currentAnimations[0]
            }
        })
        // As the director's autumn track starts her.
        val script = MilkCowScene()
        script.setMilkMode("instant_milk")
        grandma.runScript(script)
        var milked = false
        var bucketInHand = false
        var cowWaited = false
        var frames = 0
        // The cap of 2000 frames is 200 s of looper time.
        while (!script.isFinished && frames++ < 2000) {
            idle(100)
            if (grandma.currentAnimations[0].startsWith("milk/milk")) {
                milked = true
                bucketInHand = bucketInHand || "bucket" in grandma.getAttachedItems()
                // This is overwritten on each milking frame, so it holds what the last milking
                // frame saw: the cow milk-done and within 200 of her.
                cowWaited = (cow.script as CowActor).isMilkDone() && Math.abs(cow.worldX - grandma.worldX) < 200f
            }
        }
        assertTrue(milked && bucketInHand && cowWaited)
        // The release is sent exactly once, and only as her end clip plays.
        assertEquals(1, clipsAtRelease.size)
        assertTrue(clipsAtRelease[0], clipsAtRelease[0].startsWith("milk/end"))
        assertTrue(script.isFinished)
        // Once released, the cow no longer reports milk done.
        assertFalse((cow.script as CowActor).isMilkDone())
    }

    @Test
    fun grandmaDrinksCoffeeOnTheBenchUntilTheRain() {
        val script = GrandmaCoffeeScript()
        grandma.runScript(script)
        val clips = mutableSetOf<String>()
        var cup = false
        var frames = 0
        while (!clips.contains("coffee/idle") && frames++ < 1200) {
            idle(100)
            clips += grandma.currentAnimations[0]
            cup = cup || "cup" in grandma.getAttachedItems()
        }
        assertTrue(clips.toString(), clips.containsAll(listOf("coffee/start", "coffee/idle")) && cup)
        val bench = arena.navigation.getNode(34).position.values[0] + arena.landscapeLayout.getPosition(grandma)
        assertEquals(bench, grandma.worldX, 1f)
        // Another actor leaving the village (GoneCommand's "disappear", with its script) does not trouble her.
        arena.eventBus.dispatch(EventBus.Event("disappear", arena.dog.script))
        arena.eventBus.post(EventBus.Event("rain"))
        // frames keeps counting from the loop above, so the two loops share one cap of 3600 frames
        // (360 s).
        while (!script.isFinished && frames++ < 3600) idle(100)
        assertTrue(script.isFinished)
        assertFalse("cup" in grandma.getAttachedItems())
        assertEquals(arena.navigation.getNode(GrandmaMood.HOUSE_NODE).position.values[0], grandma.worldX, 20f)
    }

    @Test
    fun grandmaServesTheMilkBowlTheCatDrinksAndSheTakesItIn() {
        val bowl = arena.milkBowl
        val serve = GrandmaMilkBowlServeScript("take_out")
        grandma.runScript(serve)
        var time = 0
        // time is shared by every wait below, so each cap is cumulative. For example, 3300 leaves
        // 300 s for the cat after the 30 s serve.
        while (!serve.isFinished && time++ < 300) idle(100)
        assertTrue(serve.isFinished && bowl.isAttached() && bowl.hasFill() && !bowl.isActive)
        // The cat, once its step ends, goes to the bowl and drinks from it.
        while (bowl.fill == 1f && time++ < 3300) idle(100)
        assertTrue(bowl.fill < 1f)
        while (bowl.isActive && time++ < 6300) idle(100)
        val takeIn = GrandmaMilkBowlServeScript("take_in")
        grandma.runScript(takeIn)
        while (!takeIn.isFinished && time++ < 6600) idle(100)
        assertTrue(takeIn.isFinished)
        // Taken in, the bowl is detached and "milk_bowl" is gone from the event bus.
        assertFalse(bowl.isAttached() || arena.eventBus.has("milk_bowl"))
    }

    @Test
    fun grandmaKnitsOnHerSeatAndTheCatPlaysWithTheBall() {
        val cat = arena.cat
        // As her own life sends her to knit: she walks to the seat, where the slot's scene takes her over.
        val slot = GrandmaKnitScene.KnitSceneFactory()
        grandma.runScript(GoToSlotScript(slot))
        // The seat is the slot node's x plus the slot's own offset.
        val seat = arena.navigation.getNode(slot.nodeId).position.values[0] + slot.xOffset
        val grandmaClips = mutableSetOf<String>()
        val catClips = mutableSetOf<String>()
        var frames = 0
        // The loop ends when she is out of sight, which is back in the house.
        while (grandma.isVisible && frames++ < 3000) {
            idle(100)
            val clip = grandma.currentAnimations[0]
            // Every knitting clip is played within 10 of the seat.
            if (clip.startsWith("cat/knitting/")) assertEquals(clip, seat, grandma.worldX, 10f)
            grandmaClips += clip
            catClips += cat.currentAnimations[0]
        }
        val knitting = listOf("start", "ball_playing", "default", "end").map { "cat/knitting/$it" }
        assertTrue(grandmaClips.toString(), grandmaClips.containsAll(knitting))
        assertTrue(catClips.toString(), "grandma/knitting/ball_playing" in catClips)
        // The cat's knitting activity is over once she has gone in.
        assertFalse(cat.isActivityActive("activity_knit"))
        // She went home and into the house.
        assertFalse(grandma.isVisible)

        // It joins her next knitting too.
        val again = catClipsOfHerKnitting()
        assertTrue(again.toString(), "grandma/knitting/ball_playing" in again)
    }

    @Test
    fun theCatJoinsHerKnittingAfterACatFight() {
        val cat = arena.cat
        (cat.script as CatGrandmaScript).fightStrayCat()
        var frames = 0
        // This waits until the cat's current activity is the fight and it has finished.
        while (!(cat.hasActivity("cat_fight") && cat.isActivityFinished) && frames++ < 6000) idle(100)
        // Its part of the fight done, it keeps its finished activity: that does not keep it from her knitting.
        val catClips = catClipsOfHerKnitting()
        assertTrue(catClips.toString(), "grandma/knitting/ball_playing" in catClips)
    }

    @Test
    fun atNightGrandmaIsInTheHouseOutOfSight() {
        arena.landscape.context.setHour(23f)
        idle(1000)
        assertFalse(grandma.isVisible)
    }

    @Test
    fun atNightTheSummerTrackSeatsHerOnTheBench() {
        arena.landscape.context.setHour(23.5f)
        idle(1000)
        (arena.getExtraController() as VillageScene).playTrack("summer")
        // 50 ms is enough for the track to seat her.
        idle(50)
        assertTrue(grandma.script is GrandmaBenchScript && grandma.isVisible)
    }

    @Test
    fun theCatDoneWithItsKnittingWalksOn() {
        val cat = arena.cat
        grandma.runScript(GoToSlotScript(GrandmaKnitScene.KnitSceneFactory()))
        var frames = 0
        while (!(cat.hasActivity("activity_knit") && cat.isActivityFinished) && frames++ < 3000) idle(100)
        // Once it has walked off its knitting, it goes up to the roof.
        cat.script!!.addScript(GoTargetScript(RoofScene.RoofSceneFactory()))
        frames = 0
        while (cat.currentAnimations[0] != "scene/on_roof/start" && frames++ < 900) idle(100)
        assertEquals("${cat.worldX}, ${cat.worldZ}", "scene/on_roof/start", cat.currentAnimations[0])
    }

    @Test
    fun freeByDayGrandmaStartsHerOwnScriptsInTurnAndTheCatDrinksFromTheBowlSheServed() {
        // Grandpa stays in the house; grandma lives her own life.
        arena.grandpa.startScript(object : ScriptSpineActor("hold") {})
        arena.landscape.context.setHour(12f)
        // From here grandpa, the cat and she choose for themselves. stop() sets the flag back.
        Platform.isTest = false
        val own = listOf("grandma_bench", "grandma_coffee", "grandma_milk_bowl_serve", "grandma_knit")
        val started = mutableListOf<String>()
        var time = 0
        // The cat may drink before her third script, and she may take the emptied bowl in before it.
        var drank = false
        // The cap of 36000 samples is one hour of looper time.
        while (!(started.filter { it in own }.toSet().size >= 3 && drank) && time++ < 36000) {
            idle(100)
            drank = drank || arena.milkBowl.fill < 1f
            // Only an active script counts. The same id seen on consecutive samples is recorded
            // once.
            val id = grandma.script?.takeIf { it.isActive }?.id
            if (id != null && id != started.lastOrNull()) started += id
        }
        assertTrue(started.toString(), started.filter { it in own }.toSet().size >= 3 && drank)

        // At night, once in, she starts none of her own (the cat may still ask her out to play).
        arena.landscape.context.setHour(23f)
        // This waits until she runs none of her own scripts nor her walk to a slot, or is out of
        // sight. It shares the running cap, now 72000.
        while (grandma.script?.id in own + "goToSlot" && grandma.isVisible && time++ < 72000) idle(100)
        // Scripts are told apart by identity, so a later run with the same id as this one is still
        // recorded.
        val last = grandma.script
        val night = mutableSetOf<String>()
        // 600 samples of 100 ms each give one minute of night.
        repeat(600) {
            idle(100)
            grandma.script?.takeIf { it !== last }?.let { night += it.id }
        }
        assertTrue(night.toString(), night.none { it in own })
    }

    /** Sends her to knit as her own life does; the cat's clips until she is back in the house. */
    private fun catClipsOfHerKnitting(): Set<String> {
        grandma.runScript(GoToSlotScript(GrandmaKnitScene.KnitSceneFactory()))
        val clips = mutableSetOf<String>()
        var frames = 0
        while (grandma.isVisible && frames++ < 3000) {
            idle(100)
            clips += arena.cat.currentAnimations[0]
        }
        return clips
    }

    private fun idle(ms: Long) {
        // This advances Robolectric's paused main-looper clock by ms and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
