/*
 * Robolectric tests for the landscape's action strip on the launcher's screen. Each test builds
 * MainActivity at 640x360 dp, takes its screen and NewYearLandscape, clears the recorded analytics
 * events, sets summer and advances the main looper. Taps and drags are sent as RsMotionEvents
 * straight into the stage's onMotion. Their positions come from turning a point in a button's
 * local coordinates into global ones. After each gesture the looper runs in 16 ms steps before the
 * test reads the strip's visibility, its buttons (found by walking the display tree) and the last
 * analytics event.
 */
package landscape.ui

import analytics.Analytics
import android.content.DialogInterface
import android.os.Looper
import geom.Vector2
import landscape.Landscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import rewarded.RewardedVideoController
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import rs.lib.mp.pixi.RsMotionEvent.Action
import view.YoWindowScreen
import village.NewYearLandscape
import yo.app.MainActivity
import java.time.Duration

/** The landscape's action strip on the launcher's screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w640dp-h360dp")
class LandscapeActionsContainerTest {
    private lateinit var activity: MainActivity
    private lateinit var screen: YoWindowScreen
    private lateinit var landscape: NewYearLandscape
    /**
     * A getter rather than a stored value, so each use reads the screen's current actionsContainer
     * even if it is replaced.
     */
    private val strip get() = screen.actionsContainer

    @Before
    fun start() {
        // setup() takes the activity through create, start and resume, so the screen and landscape
        // view exist when get() returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen = activity.screen
        // The cast throws ClassCastException if the launcher's default landscape is any other
        // type, failing every test at setup.
        landscape = activity.landscapeView.landscape as NewYearLandscape
        // Analytics.events is shared static state; clearing it lets each test's last() and
        // isEmpty() checks see only events from its own gestures.
        Analytics.events.clear()
        landscape.context.setSeasonId("summer")
        // 500 / 16 = 31 whole steps, so about 496 ms pass before a test starts.
        idle(500)
    }

    @Test
    fun stripShowsTheSeasonsActionsAndATapRunsOne() {
        assertTrue(strip.isVisible)
        // The names must match the action ids one for one and in the same order, so the strip
        // shows getActions() unsorted and unfiltered.
        assertEquals(landscape.getActions().map { it.id }, buttons().map { it.name })
        // For every button the centre of its top edge (y 0) and of its bottom edge (y height) must
        // fall within the stage view's height, so no button is clipped vertically.
        assertTrue(buttons().all { it.width > 0 && global(it, 0f).y >= 0 && global(it, it.height).y <= activity.stageView.height })
        tap(button("scythe"))
        assertEquals("land_action" to mapOf("id" to "scythe"), Analytics.events.last())

        // Changing the season must rebuild the strip from the winter actions without any other
        // call; 100 ms of frames lets that happen.
        landscape.context.setSeasonId("winter")
        idle(100)
        assertEquals(listOf("ski", "snowball", "skating", "tamburin", "snowman", "sleigh", "kite"), buttons().map { it.name })
    }

    @Test
    @Config(qualifiers = "w200dp-h360dp")
    fun stripSwipesAndADragRunsNothing() {
        // Two buttons a column: the one at the top of the second column is dragged one column
        // left, and comes up where it then is.
        val first = buttons().first()
        // The first button's horizontal centre before the drag, measured again afterwards to see
        // how far the content moved.
        val x = global(first, 0f).x
        // The drag distance is one button width, the pitch of a column in this layout.
        val step = first.width
        // Index 2 is the third button, which tops the second column when each column holds two
        // buttons.
        val from = global(buttons()[2], first.height / 2)
        motion(Action.DOWN, from.x, from.y)
        // Ten MOVE events, each a tenth further left: with a step of 80 they land at 8, 16, … 80
        // to the left of the start.
        for (i in 1..10) motion(Action.MOVE, from.x - step * i / 10, from.y)
        motion(Action.UP, from.x - step, from.y)
        idle(100)
        // The first button must end exactly one step left of where it was, within 0.01, so the
        // strip follows the finger rather than snapping or flinging.
        assertEquals(x - step, global(first, 0f).x, 0.01f)
        // No event was recorded, so a press that turns into a drag never runs the action under it.
        assertTrue(Analytics.events.isEmpty())
    }

    @Test
    fun paidActionAsksForARewardedVideoWhileThePanelHidesTheStrip() {
        val duck = button("duck")
        // The duck action starts locked, which makes a tap open the rewarded dialog instead of
        // running it.
        assertTrue(duck.isLocked())
        try {
            // The ad network's stand-in has no video: the action does not run.
            tap(duck)
            watchVideo()
            assertTrue(Analytics.events.isEmpty())
            assertTrue(strip.isVisible)

            // With the result id set to 1 the next video completes and the locked action runs.
            RewardedVideoController.nextResultId = 1
            tap(duck)
            watchVideo()
            assertEquals("land_action" to mapOf("id" to "duck"), Analytics.events.last())
        } finally {
            // The controller's result id is static; putting 2 back in finally keeps later tests
            // from inheriting a succeeding video even when an assertion above fails.
            RewardedVideoController.nextResultId = 2
        }
    }

    @Test
    fun stripHidesWhenTheLandscapeHasNoActions() {
        // An anonymous Landscape that overrides nothing offers no actions, so the strip must hide
        // and hold no buttons.
        activity.landscapeView.load(object : Landscape() {}, "landscape/none")
        idle(100)
        assertFalse(strip.isVisible)
        assertTrue(buttons().isEmpty())
    }

    /** Opens the rewarded dialog's video; the strip hides while the dialog is open. */
    private fun watchVideo() {
        // The dialog the preceding tap opened; isShowing fails if the tap opened none.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The open dialog counts as one active panel, and that is the state in which the strip is
        // hidden.
        assertEquals(1, screen.getActivePanelCount())
        assertFalse(strip.isVisible)
        // Pressing the positive button starts the video; after 100 ms the panel count must drop
        // back to zero.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(0, screen.getActivePanelCount())
    }

    private fun buttons(): List<LandscapeActionButton> = collect(strip)

    /**
     * Walks the tree depth-first in child order, so buttons nested at any depth are found in
     * drawing order; display objects that are neither buttons nor containers add nothing.
     */
    private fun collect(o: DisplayObject): List<LandscapeActionButton> = when (o) {
        is LandscapeActionButton -> listOf(o)
        is Container -> o.children.flatMap { collect(it) }
        else -> emptyList()
    }

    /**
     * first throws NoSuchElementException when no button has that name, failing the test at the
     * lookup.
     */
    private fun button(id: String) = buttons().first { it.name == id }

    /**
     * Always takes the button's horizontal centre, with y in the button's own units: 0 is its top
     * and height its bottom.
     */
    private fun global(button: LandscapeActionButton, y: Float) =
        button.localToGlobal(Vector2(button.width / 2, y)).let { Point(it.values[0], it.values[1]) }

    private data class Point(val x: Float, val y: Float)

    /**
     * A DOWN and an UP at the same point with no MOVE between them, the shape the strip treats as
     * a tap rather than a drag.
     */
    private fun tap(button: LandscapeActionButton) {
        val at = global(button, button.height / 2)
        motion(Action.DOWN, at.x, at.y)
        motion(Action.UP, at.x, at.y)
        idle(100)
    }

    private fun motion(action: Action, x: Float, y: Float) {
        // Bypasses Android's MotionEvent handling and feeds the stage's own event stream directly.
        activity.stageView.stage.onMotion.dispatch(RsMotionEvent(action, x, y))
    }

    private fun idle(ms: Long) {
        // Integer division drops the remainder: 100 ms runs six 16 ms steps (96 ms), and anything
        // under 16 runs nothing.
        for (i in 0 until ms / 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }
}
