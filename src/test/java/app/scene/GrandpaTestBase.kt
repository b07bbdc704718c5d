package app.scene

import android.os.Looper
import landscape.spine.SpineActor
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import platform.Platform
import village.NewYearLandscape
import village.ScriptSpineActor
import village.VillageArena
import yo.app.MainActivity
import java.time.Duration

/**
 * The grandpa tests' start: the launcher's village with the grandpa its arena made, who makes no
 * choices of his own (a test that checks his idle life switches it on).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
abstract class GrandpaTestBase {
    protected lateinit var controller: ActivityController<MainActivity>
    protected lateinit var landscape: NewYearLandscape
    protected lateinit var arena: VillageArena
    protected lateinit var grandpa: GrandpaActor

    @After
    fun stop() {
        // Platform.isTest outlives the test, so it is switched back for whatever runs next.
        Platform.isTest = false
    }

    @Before
    fun start() {
        // Set before the activity is built, so the arena made during setup already sees it.
        Platform.isTest = true
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        landscape = controller.get().landscapeView.landscape as NewYearLandscape
        arena = landscape.arena
        // Lets the scene run its first frames before its actors are read.
        idle(100)
        grandpa = arena.grandpa
        // Grandma's own life waits in the house: grandpa's tests ask her out themselves.
        arena.grandma.startScript(object : ScriptSpineActor("hold") {})
    }

    /** The clips that start on the actor's skeleton track from now until done, in order. */
    protected fun watch(actor: SpineActor, track: Int, maxMs: Int, done: () -> Boolean): MutableList<String> {
        val clips = mutableListOf<String>()
        var last = actor.spineObject.state.getCurrent(track)
        var ms = 0
        // Steps of 16 ms, about one frame at 60 Hz: a maxMs of 1000 gives at most 63 steps.
        while (!done() && ms < maxMs) {
            idle(16)
            ms += 16
            val entry = actor.spineObject.state.getCurrent(track)
            // Entries are compared by identity, so a clip started again as a new entry is noted
            // again.
            if (entry != null && entry !== last) entry.animationName?.let { clips += it }
            last = entry
        }
        val command = actor.currentScript?.commandQueue?.currentCommand?.describe()
        // A time-out names the command that was running and where the actor stood.
        assertTrue("timed out in $command at ${actor.worldX}, ${actor.worldZ}, clips $clips", done())
        return clips
    }

    protected fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
