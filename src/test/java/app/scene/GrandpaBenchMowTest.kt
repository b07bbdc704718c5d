/*
 * Runs grandpa's bench scenes, mowing, candle door gag and chicken feeding through the arena, and
 * checks clips, events, props and score. Listeners on the arena's event bus capture what holds at
 * the moment of an event, such as the book falling or his answers to grandma. Watch blocks sample
 * his tracks and stop on a scene condition. The bench tests keep an order of steps: start the
 * scene, wait for a clip, change the track timing or the world, then post rain or wait for the
 * end.
 */
package app.scene

import app.actor.command.MoveAction
import app.grandma.GrandmaBenchScript
import app.scripts.BenchNapScene
import app.scripts.BenchSleepScene
import chicken.Chicken
import events.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Grandpa's bench, his mowing, his door gags and his chicken feeding, on the grandpa the village arena made. */
class GrandpaBenchMowTest : GrandpaTestBase() {
    @Test
    fun benchReadingDropsTheBookThatStartlesTheChickenByHimAndEndsInTheRain() {
        // The first chicken in the arena is the one moved next to him below.
        val chicken = arena.chickens[0]
        var startled = false
        // The listener records, at the moment the book falls, whether that chicken has been given
        // only move commands.
        arena.eventBus.addListener("book_fall", object : EventBus.Listener {
            override fun onEvent(e: Any) {
                // The chickens heard it first: the one by him runs off along its escape nodes.
                startled = (chicken.script as Chicken).commands.let { it.isNotEmpty() && it.all { c -> c is MoveAction } }
            }
        })
        // This scene is built but never started. On the first pass grandpa.script therefore
        // differs from it, and the loop starts a real bench scene.
        var bench = GrandpaBenchScene(3)
        // He reads until the rain or his time; the fear that drops the book comes one page in 16.
        while (!startled) {
            // A new bench scene starts whenever the last one finished or grandpa moved on to
            // another script. Each start must leave grandpa_bench on the bus.
            if (bench.isFinished || grandpa.script !== bench) {
                grandpa.playBench(3)
                bench = grandpa.script as GrandpaBenchScene
                assertTrue(arena.eventBus.has("grandpa_bench"))
            }
            // Waits until the fear clip is running and not yet complete, or until the scene ends.
            watch(grandpa, 0, 200_000) {
                grandpa.trackEntries[0].let { it?.animationName == "reading/reaction_fear" && !it.isComplete } || bench.isFinished
            }
            val fear = grandpa.trackEntries[0]
            // When the watch ended without a running fear clip, the loop goes round again with the
            // same scene or a new one.
            if (fear?.animationName != "reading/reaction_fear" || fear.isComplete) continue
            // The stand-in plays every clip for a second: the fear gets the length the book falls in.
            fear.trackDuration = 150 / 30f
            // With 150/30 = 5 s for the whole clip, this wait stops at 110/30 ≈ 3.67 s, just
            // before the chicken is put in place.
            watch(grandpa, 0, 5_000) { fear.trackTime >= 110 / 30f }
            // Placed 40 units to his side at his depth, the chicken is the one by him when the
            // book falls.
            chicken.worldX = grandpa.worldX + 40f
            chicken.worldZ = grandpa.worldZ
            // The pass ends once the listener saw the chicken flee or the fear clip ran out.
            // Without a startle, the loop tries again.
            watch(grandpa, 0, 5_000) { startled || fear.isComplete }
        }
        arena.eventBus.post(EventBus.Event("rain"))
        val clips = watch(grandpa, 0, 120_000) { bench.isFinished }
        // lastIndexOf picks the book_finish of the final reading, which must come before he goes
        // in.
        assertTrue(clips.toString(), clips.lastIndexOf("reading/book_finish") in 0 until clips.indexOfLast { it.startsWith("home_in") })
        // The bench event is gone once the scene ends.
        assertFalse(arena.eventBus.has("grandpa_bench"))
    }

    @Test
    fun sleepingOnTheBenchHeAnswersGrandmasBenchRequestAndSheWakesOrNapsBesideHim() {
        // His answers, with the clip he is in when he gives each.
        val responses = mutableListOf<Pair<Int, String>>()
        arena.eventBus.addListener("interaction_response", object : EventBus.Listener {
            override fun onEvent(e: Any) {
                // Only answers whose source is his bench scene are kept, each paired with his
                // track 0 clip at that moment.
                if ((e as EventBus.Event).source is GrandpaBenchScene) responses += e.value to grandpa.currentAnimations[0]
            }
        })
        grandpa.playBench(0, 1)
        val bench = grandpa.script as GrandpaBenchScene
        val grandmaBench = GrandmaBenchScript(0)
        grandmaBench.setFlags(1)
        arena.grandma.runScript(grandmaBench)
        // Waits on grandma's script until it picks either the wake-up task or the nap task.
        watch(arena.grandma, 0, 120_000) {
            grandmaBench.pendingTask is BenchSleepScene || grandmaBench.pendingTask is BenchNapScene
        }
        // By now her request has been answered. The latest answer must be 1, given while he is in
        // a sleeping clip.
        val (answer, clip) = responses.last()
        assertEquals(1, answer)
        assertTrue(clip in listOf("bench/bench_sleep_start", "bench/bench_sleep"))
        // The task she picked decides which clips are checked below.
        val wakes = grandmaBench.pendingTask is BenchSleepScene
        val grandpaClips = mutableSetOf<String>()
        // Runs until her task is done, gathering every clip he plays in the meantime.
        val clips = watch(arena.grandma, 0, 60_000) {
            grandpaClips += grandpa.currentAnimations[0]
            grandmaBench.pendingTask == null
        }
        if (wakes) {
            assertTrue(clips.toString(), clips.any { it.startsWith("bench/wake_up_grandpa") })
            assertTrue(grandpaClips.toString(), grandpaClips.any { it.startsWith("bench/bench_sleep_reaction") })
        } else {
            assertTrue(clips.toString(), clips.containsAll(listOf("bench/sleep_start", "bench/sleep_finish")))
        }
        // Every answer other than 0 was given during one of his sleeping clips.
        assertTrue(responses.all { it.first == 0 || it.second in listOf("bench/bench_sleep_start", "bench/bench_sleep") })
        // His own bench scene is still running after hers ends.
        assertFalse(bench.isFinished)
    }

    @Test
    fun balalaikaPlaysItsMusicAndAfterItsTimeHeGoesHome() {
        grandpa.playBench(2)
        val bench = grandpa.script as GrandpaBenchScene
        // Waits for the playing clip, by which point the music_play event must be active.
        watch(grandpa, 0, 60_000) { grandpa.currentAnimations[0] == "balalayika/balalayka" }
        assertTrue(arena.eventBus.has("music_play"))
        val clips = watch(grandpa, 0, 120_000) { bench.isFinished }
        // The scene's elapsed time at its end lies strictly between 30 s and 120 s.
        assertTrue(bench.elapsedTime > 30f && bench.elapsedTime < 120f)
        assertTrue(clips.toString(), clips.lastIndexOf("balalayika/balalayka_finish") in 0 until clips.indexOfLast { it.startsWith("home_in") })
        assertFalse(arena.eventBus.has("music_play"))
    }

    @Test
    fun mowingCarriesTheMowerOutMowsAStripAndGoesHomeInTheRain() {
        grandpa.playMowScene(0)
        val mow = grandpa.script as MowScene
        var mower = false
        // The mower latch records that the mower was attached at some point before the mowing
        // clip.
        watch(grandpa, 0, 60_000) {
            mower = mower || "mower" in grandpa.getAttachedItems()
            grandpa.currentAnimations[0] == "mow/mow"
        }
        assertTrue(mower)
        val lineStart = grandpa.worldX
        // One strip runs from the start of the mow clip until he plays any other clip. It must
        // cover at least 75 units in x, in either direction.
        watch(grandpa, 0, 60_000) { grandpa.currentAnimations[0] != "mow/mow" }
        assertTrue(Math.abs(grandpa.worldX - lineStart) >= 75f)
        arena.eventBus.post(EventBus.Event("rain"))
        val clips = watch(grandpa, 0, 120_000) { mow.isFinished }
        assertTrue(clips.toString(), clips.lastIndexOf("mow/mow_finish2") in 0 until clips.indexOfLast { it.startsWith("home_in") })
        // The mower has been taken off him by the time the scene finishes.
        assertFalse("mower" in grandpa.getAttachedItems())
    }

    @Test
    fun peepingOutWithTheCandleLightsHimAtTheDoorThenHeIsBackIn() {
        // At night, where the candle's light shows.
        arena.landscapeView.context.setHour(22f)
        // Single action 5 is the candle peep-out checked below.
        val gag = GrandpaSingleActionScene(5)
        grandpa.startScript(gag)
        val door = arena.navigation.getNode(2).position
        var lit = false
        watch(grandpa, 0, 10_000) {
            // He counts as lit when he is visible in the candle clip and the first value of his
            // colour transform is not 1.
            lit = lit || (grandpa.isVisible && grandpa.currentAnimations[0] == "mini_scene/peep_out_candle" &&
                grandpa.spineObject.colorTransform?.let { it[0] != 1f } == true)
            gag.isFinished
        }
        assertTrue(lit)
        assertFalse(grandpa.isVisible)
        // He ends hidden at the x of navigation node 2 (the door) within 0.01, with his colour
        // transform cleared.
        assertEquals(door.values[0], grandpa.worldX, 0.01f)
        assertEquals(null, grandpa.spineObject.colorTransform)
    }

    @Test
    fun feedingTheChickensScoresTwiceAndHeWalksBackHome() {
        // Single action 1 is the chicken feeding.
        val feed = GrandpaSingleActionScene(1)
        grandpa.startScript(feed)
        val clips = watch(grandpa, 0, 120_000) { feed.isFinished }
        assertEquals(clips.toString(), 2, clips.count { it == "feed_chicken" })
        // Two feeds leave the arena score at 50 points.
        assertEquals(50, arena.score.points)
        assertTrue(clips.toString(), clips.indexOf("feed_chicken") in 0 until clips.indexOfLast { it.startsWith("home_in") })
    }
}
