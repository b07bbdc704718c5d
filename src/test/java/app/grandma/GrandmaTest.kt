package app.grandma

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import village.NewYearLandscape
import village.VillageArena
import yo.app.MainActivity
import java.time.Duration

/** Grandma as the launcher runs her: she is in the village, and her scripts run on her. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class GrandmaTest {
    private lateinit var arena: VillageArena
    private lateinit var grandma: Grandma

    @Before
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        idle(100)
        grandma = arena.grandma
    }

    @Test
    fun testbedPutsGrandmaAtTheDoorStanding() {
        assertSame(arena.container, grandma.parent)
        grandma.worldX += 300f
        val script = TestbedScene()
        grandma.runScript(script)
        idle(200)
        assertEquals(1, script.flags)
        assertEquals(2, script.startState)
        assertEquals(arena.navigation.getNode(GrandmaMood.HOUSE_NODE).position.values[0], grandma.worldX, 0.01f)
        assertTrue(grandma.isVisible)
        assertEquals("stand", grandma.currentAnimations[0])
        assertFalse(script.isFinished)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
