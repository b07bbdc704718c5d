/*
 * Starts the launcher's activity and follows the arena's cow from when its script appears until
 * that script finishes, checking that the cow walked in, grazed and ran past a minimum elapsed
 * time.
 */
package app.village.cow

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import village.NewYearLandscape
import yo.app.MainActivity
import java.time.Duration

/** The cow as the launcher runs it: the arena starts it with start type 0. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class CowTest {
    @Test
    fun cowEntersGrazesAndLeavesAfterItsTime() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        val cow = arena.cow
        var frames = 0
        // The script is set some frames after start; this waits up to 100 steps of 100 ms.
        while (cow.script == null && frames++ < 100) idle(100)
        val script = cow.script as CowActor
        // Start type 0: it comes in from the right, facing left.
        val start = cow.worldX
        assertEquals(1, cow.direction)
        var entered = false
        var grazed = false
        // frames keeps counting from the wait above, so both loops together stop at 5000 steps.
        while (!script.isFinished && frames++ < 5000) {
            idle(100)
            // Entered means visible and more than 100 units left of where the cow started.
            entered = entered || (cow.isVisible && cow.worldX < start - 100f)
            grazed = grazed || cow.currentAnimations[0].startsWith("pasture/default_")
        }
        assertTrue(entered)
        assertTrue(grazed)
        assertTrue(script.isFinished)
        assertTrue(script.elapsedTime > 180f)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
