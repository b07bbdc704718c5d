package app.scene

import android.os.SystemClock
import android.view.MotionEvent
import geom.Vector2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import platform.Platform
import region.Region
import rs.lib.mp.pixi.ColorRect
import village.GrandpaScripts
import village.NewYearLandscape
import village.ScriptSpineActor
import walker.HomeTransition
import yo.app.MainActivity
import java.lang.reflect.InvocationTargetException

/** Grandpa as the launcher runs him: his idle life, his looks, his mood bar and his way home. */
class GrandpaActorTest : GrandpaTestBase() {
    @Test
    fun idlePicksScenesAllowedBySeasonWeatherHourAndMood() {
        // With test mode off, his idle picks run by themselves.
        Platform.isTest = false
        // Grandma is out, in sight: his pair picks with her stay off, and only his own picks run.
        arena.grandma.isVisible = true
        val context = landscape.context
        context.setSeasonId("winter")
        context.setHour(12f)
        nextPickedScene()
        val winterScene = grandpa.script!!
        // The scene he picked must list winter among its allowed seasons.
        assertTrue(winterScene.id, GrandpaScripts.getConditions().getValue(winterScene.id).seasons.contains("winter"))

        // Sad, he keeps to his mood scenes.
        grandpa.grandpaState.level = 0.05f
        // A level of 0.05 counts as sad here.
        nextPickedScene()
        assertTrue(grandpa.script is GrandpaMoodScene)

        // In the rain, and at night, he stays in.
        grandpa.endScript()
        // His script is ended first, so any script seen afterwards was picked under the rain.
        grandpa.grandpaState.level = 0.5f
        context.weather.sky.precipitation.mode = "rain"
        context.weather.apply()
        idle(1000)
        assertFalse(grandpa.script is GrandpaBaseScene)
        context.weather.sky.precipitation.mode = null
        context.setHour(23f)
        idle(1000)
        assertFalse(grandpa.script is GrandpaBaseScene)

        // A scene id without a condition is an error.
        val allowed = GrandpaActor::class.java.getDeclaredMethod("isActionAllowed", ScriptSpineActor::class.java)
        allowed.isAccessible = true
        val error = try {
            allowed.invoke(grandpa, GrandpaSkipScene())
            null
        } catch (e: InvocationTargetException) {
            e.cause
        }
        assertTrue(error is IllegalStateException)
        assertEquals("condition for grandpa_skip is null", error!!.message)
    }

    @Test
    fun skinFollowsSeasonAndHemisphereAndTapCyclesSkins() {
        val context = landscape.context
        val skeleton = grandpa.spineObject.skeleton
        context.setSeasonId("summer")
        context.region.hemisphere = Region.Hemisphere.WEST
        grandpa.itemName = null
        // itemName is cleared before each onEnabled, and the skin checked follows season and
        // hemisphere.
        grandpa.onEnabled()
        assertEquals("american", skeleton.skin)
        context.setSeasonId("winter")
        grandpa.itemName = null
        grandpa.onEnabled()
        assertEquals("winter_american", skeleton.skin)
        context.region.hemisphere = Region.Hemisphere.EAST
        grandpa.itemName = null
        grandpa.onEnabled()
        assertEquals("winter2", skeleton.skin)

        // A tap on him puts on his next skin, when skin cycling is on.
        grandpa.endScript()
        grandpa.isVisible = true
        tapGrandpa()
        // With skin cycling off, a tap leaves the skin unchanged.
        assertEquals("winter2", skeleton.skin)
        arena.skinCyclingEnabled = true
        tapGrandpa()
        assertEquals("naked_flowers", skeleton.skin)
        tapGrandpa()
        assertEquals("naked_gray", skeleton.skin)
    }

    @Test
    fun moodBarShowsOnMobile() {
        // The launcher as a user starts it, grandpa's own life on.
        Platform.isTest = false
        val arena = (Robolectric.buildActivity(MainActivity::class.java).setup().get().landscapeView.landscape as NewYearLandscape).arena
        // The container holds exactly one ColorRect, the mood bar.
        val bar = arena.container.children.filterIsInstance<ColorRect>().single()
        assertNotNull(bar.children.firstOrNull { it.name == "mood_indicator" })
        assertEquals(100f, bar.width)
    }

    @Test
    fun moodSceneShowsHisMoodThenHomeInGoesThroughTheDoor() {
        // At night he picks nothing himself; his mood scene is started for him.
        landscape.context.setHour(23f)
        val door = checkNotNull(arena.getHouse().getDoorActor())
        grandpa.endScript()
        grandpa.pickState()
        val scene = grandpa.script as GrandpaMoodScene
        var doorClip: String? = null
        var homeClip: String? = null
        var moodClip: String? = null
        idleUntil(120_000) {
            // Mood clips are recorded only until the way home begins, so the last one seen is from
            // his mood scene.
            grandpa.spineObject.state.getCurrent(0)?.animationName?.let { if (homeClip == null && it.startsWith("mood/")) moodClip = it }
            // On the first frame of the home-in step, his clip and the door's are taken once.
            if (scene.commandQueue.currentType == GrandpaActor.HomeInBehavior::class && homeClip == null) {
                homeClip = grandpa.spineObject.state.getCurrent(0)?.animationName
                doorClip = door.spineObject.state.getCurrent(0)?.animationName
            }
            scene.isFinished
        }
        assertTrue(moodClip, moodClip!!.startsWith("mood/mood_"))
        assertTrue(homeClip, homeClip!!.startsWith("home_in"))
        assertTrue(doorClip, doorClip!!.startsWith("open_"))
        assertFalse(grandpa.isVisible)
        // He ends within 30 of node 2's x.
        assertEquals(arena.navigation.getNode(2).position.values[0], grandpa.worldX, 30f)
    }

    @Test
    fun sceneAfterAWayOutCutShortAndAHomeInComesOutOfTheHouse() {
        grandpa.playWorkout(0)
        watch(grandpa, 0, 20_000) { grandpa.currentAnimations[0].startsWith("home_out") }
        // A new action cuts his way out short and sends him straight back in.
        grandpa.playTestbed()
        watch(grandpa, 0, 20_000) { !grandpa.isVisible }
        grandpa.playWorkout(0)
        val workout = grandpa.script as GrandpaWorkoutScene
        // First the workout's HomeOut step must start, then end: he comes out of the house again.
        watch(grandpa, 0, 20_000) { workout.commandQueue.currentCommand is HomeTransition.HomeOut }
        watch(grandpa, 0, 20_000) { workout.commandQueue.currentCommand !is HomeTransition.HomeOut }
    }

    /** Ends his script until his idle pick lands on one of his own scenes (walks and paired scenes come first by chance). */
    private fun nextPickedScene() {
        grandpa.endScript()
        idleUntil(60_000) {
            // Any script other than one of his own scenes is ended, so the pick is made again.
            if (grandpa.script.let { it != null && it !is GrandpaBaseScene }) grandpa.endScript()
            grandpa.script is GrandpaBaseScene
        }
    }

    private fun tapGrandpa() {
        // His own origin, in stage coordinates, is where the tap lands.
        val tap = grandpa.parent.localToGlobal(Vector2(grandpa.x, grandpa.y))
        val time = SystemClock.uptimeMillis()
        // Only ACTION_DOWN is sent, and that is enough for the tap to count.
        controller.get().stageView.dispatchTouchEvent(
            MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, tap.values[0], tap.values[1], 0)
        )
    }

    private fun idleUntil(maxMs: Int, done: () -> Boolean) {
        var ms = 0
        while (!done() && ms < maxMs) {
            // Steps of 16 ms are about 60 frames a second. The time waited rounds up to a multiple
            // of 16, and done() is asked once more by the assertion.
            idle(16)
            ms += 16
        }
        assertTrue("not within $maxMs ms", done())
    }
}
