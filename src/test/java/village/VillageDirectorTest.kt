/*
 * Drives the launcher's main activity under Robolectric and checks the village scene through the
 * arena that NewYearLandscape exposes. Each test starts from a set-up activity switched to summer.
 * It then takes a named shot, plays or stops a season track through the VillageScene extra
 * controller, or taps an action button. Time moves only when a helper idles the main looper in 16
 * ms steps, so scripts, timers and clips advance between checks. seenFirst stops at the first
 * frame where a condition holds, while seen idles the whole span and reports whether the condition
 * ever held.
 */
package village

import android.os.Looper
import app.cat.CatchBirdWalker
import app.cat.YawningWalker
import app.grandma.GrandmaBenchScript
import app.grandma.MilkCowScene
import app.scene.GrandpaFishingScene
import app.scene.GrandpaWorkoutScene
import app.scene.IceSkatingScene
import app.scene.MowScene
import app.scene.SkiingScene
import dog.DogAutumnScript
import dog.DogSummerScript
import dog.DogWinterScript
import geom.Vector2
import landscape.spine.SpineActor
import landscape.ui.LandscapeActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.RsMotionEvent.Action
import seating.SeatPositions
import settings.ObjectFlags
import walker.WalkerScript
import yo.app.MainActivity
import java.time.Duration

/** The village's director (still shots and season tracks) and the action strip's taps, as the launcher runs them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp")
class VillageDirectorTest {
    /**
     * Rebuilt by start before each test; landscape and arena are read from this activity's
     * landscape view, so all three belong to the same run.
     */
    private lateinit var activity: MainActivity
    private lateinit var landscape: NewYearLandscape
    private lateinit var arena: VillageArena

    @Before
    fun start() {
        // setup() takes the activity through create, start and resume, so the landscape view
        // exists before it is read.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        landscape = activity.landscapeView.landscape as NewYearLandscape
        arena = landscape.arena
        landscape.context.setSeasonId("summer")
        // idle(500) runs 31 steps of 16 ms (496 ms), so the season change takes effect across
        // frames before any test.
        idle(500)
    }

    @Test
    fun summerShotPosesEveryoneOnAFrozenFrame() {
        var called = false
        // The flag is checked right after takeShot with no idling, so the callback must run
        // synchronously.
        landscape.takeShot("village_summer") { called = true }
        assertTrue(called)
        // Every pose is set on the first frame after the shot (the scripts may move on after it).
        assertTrue(seenFirst(50) { clip(arena.grandpa) == "bench/bench_sleep_start" })
        // The node read as bench is number 34; grandpa's x must be its x plus his seat offset, and
        // his z must be its z plus 65.
        val bench = arena.navigation.getNode(34).position.values
        assertEquals("bench/bench_sleep_start", clip(arena.grandpa))
        // The track time must be 60 / 30f = 2.0 within a millisecond, so the clip is posed part
        // way in rather than at its start.
        assertEquals(60 / 30f, arena.grandpa.spineObject.state.getCurrent(0).trackTime, 0.001f)
        assertEquals(bench[0] + SeatPositions.getPosition(arena.grandpa), arena.grandpa.worldX, 0.01f)
        assertEquals(bench[1] + 65, arena.grandpa.worldZ, 0.01f)
        assertEquals("bench/idle", clip(arena.grandma))
        assertEquals("idle/lie_default", clip(arena.dog))
        assertEquals("idle/tree_idle", clip(arena.cat))
        assertEquals("pasture/default_head_pinching_grass", clip(arena.cow))
    }

    @Test
    fun newYearShotSetsTheNightLightCameraTreesAndPoses() {
        landscape.takeShot("village_new_year") {}
        // seenFirst leaves the clock on the first frame showing the confused clip, so the checks
        // below see the shot's own state.
        assertTrue(seenFirst(50) { clip(arena.grandpa) == "patty_cake/confused" })
        assertTrue(ObjectFlags.enabled)
        assertEquals(0.25, landscape.context.model.daylight.value, 0.0)
        assertEquals(0x6C798A, landscape.context.ambient.color)
        val camera = landscape.view.camera
        assertEquals(60f, camera.angle, 0f)
        // The camera target's x is 68% of the camera width; for a width of 1000 that is 680.
        assertEquals(camera.width * 0.68f, camera.target.values[0], 0.01f)
        assertEquals(550f, landscape.cameraController.rangeStart, 0f)
        assertEquals(690f, landscape.cameraController.rangeEnd, 0f)
        // Only the first four tree items are checked: the second is hidden and the other three are
        // shown.
        assertEquals(listOf(true, false, true, true), landscape.treesController.items.take(4).map { it.tree.isShown })
        assertEquals(60f, landscape.groundController.depth, 0f)
        assertEquals("patty_cake/confused", clip(arena.grandpa))
        // 124 / 30f is about 4.133 s of track time.
        assertEquals(124 / 30f, arena.grandpa.spineObject.state.getCurrent(0).trackTime, 0.001f)
        assertEquals("idle/howls", clip(arena.dog))
        assertEquals("sit/sit_lick_front_start", clip(arena.cat))
    }

    @Test
    fun seasonTracksStartTheirScriptsAndStopTrackEndsThem() {
        // The cast fails the test if the arena's extra controller is not a VillageScene.
        val director = arena.getExtraController() as VillageScene
        director.playTrack("summer")
        // idle(50) runs 3 frames (48 ms) before the scripts are read.
        idle(50)
        assertTrue(arena.grandpa.script is GrandpaFishingScene)
        assertTrue(arena.grandma.script is GrandmaBenchScript)
        assertTrue(arena.dog.script is DogSummerScript)
        // Summer leaves the particle effect off; autumn turns it on below.
        assertFalse(landscape.model.effects.particles.isEnabled)

        director.playTrack("winter")
        idle(50)
        assertTrue(arena.grandpa.script is SkiingScene)
        assertTrue(arena.dog.script is DogWinterScript)
        assertTrue(arena.cat.script is YawningWalker)
        assertTrue(arena.walker.script is WalkerScript)
        // The jump follows the run through 2.7 s later.
        idle(2800)
        assertTrue(arena.grandpa.script is IceSkatingScene)

        director.playTrack("autumn")
        // The cat's catch starts late in its clip and is over at once.
        assertTrue(seen(50) { arena.cat.script is CatchBirdWalker })
        assertTrue(arena.grandpa.script is GrandpaWorkoutScene)
        assertTrue(arena.dog.script is DogAutumnScript)
        // The cow's hook waits for grandma's next step before she milks.
        idle(50)
        assertTrue(arena.grandma.script is MilkCowScene)
        assertTrue(landscape.model.effects.particles.isEnabled)

        // stopTrack is called on the landscape, not the director, and must clear the script of all
        // six actors and turn the particles off again.
        landscape.stopTrack("autumn")
        listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.cow, arena.walker).forEach { assertNull(it.script) }
        assertFalse(landscape.model.effects.particles.isEnabled)
    }

    @Test
    fun stopTrackDropsTheWinterJump() {
        val director = arena.getExtraController() as VillageScene
        director.playTrack("winter")
        // 850 ms rounds down to 53 frames (848 ms), well before the jump is due, so stopping now
        // must cancel it; seen(2800) then watches 175 frames, past the time it would have fired.
        idle(850)
        landscape.stopTrack("winter")
        assertFalse(seen(2800) { arena.grandpa.script is IceSkatingScene })
    }

    @Test
    fun aTappedActionReachesGrandpa() {
        // first throws if no button is named scythe, so a missing action fails the test.
        tap(buttons().first { it.name == "scythe" })
        assertTrue(arena.grandpa.script is MowScene)
    }

    /**
     * Reads the name of the animation on track 0 of the actor's Spine state; every pose check
     * compares against this string.
     */
    private fun clip(actor: SpineActor): String = actor.spineObject.state.getCurrent(0).animationName

    private fun buttons(): List<LandscapeActionButton> = collect(activity.screen.actionsContainer)

    /**
     * Walks the display tree depth first in child order. An object that is neither a button nor a
     * container adds nothing, and the children of a button are not searched.
     */
    private fun collect(o: DisplayObject): List<LandscapeActionButton> = when (o) {
        is LandscapeActionButton -> listOf(o)
        is Container -> o.children.flatMap { collect(it) }
        else -> emptyList()
    }

    private fun tap(button: LandscapeActionButton) {
        // The button's centre in its own coordinates is converted to global ones, the positions
        // the stage's motion signal receives.
        val at = button.localToGlobal(Vector2(button.width / 2, button.height / 2)).values
        // A DOWN and an UP at the same point go straight to the stage's motion signal, and then 6
        // frames (96 ms) run so the tap can take effect.
        activity.stageView.stage.onMotion.dispatch(RsMotionEvent(Action.DOWN, at[0], at[1]))
        activity.stageView.stage.onMotion.dispatch(RsMotionEvent(Action.UP, at[0], at[1]))
        idle(100)
    }

    /** Whether the condition holds at some frame within the milliseconds. */
    private fun seen(ms: Long, condition: () -> Boolean): Boolean {
        var held = false
        // Runs ms / 16 frames, so seen(50) samples 3. The loop never stops early, and once held is
        // true the condition is no longer evaluated.
        for (i in 0 until ms / 16) {
            idle(16)
            held = held || condition()
        }
        return held
    }

    /** Idles frame by frame until the condition holds, within the milliseconds; whether it did. */
    private fun seenFirst(ms: Long, condition: () -> Boolean): Boolean {
        // Unlike seen, this returns at the first frame that meets the condition, leaving time
        // there for the caller's next checks; with ms below 16 it returns false without running a
        // frame.
        for (i in 0 until ms / 16) {
            idle(16)
            if (condition()) return true
        }
        return false
    }

    private fun idle(ms: Long) {
        // Each step idles the main looper 16 ms and the remainder of ms / 16 is dropped, so
        // idle(50) advances 48 ms and idle(10) advances nothing.
        for (i in 0 until ms / 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }
}
