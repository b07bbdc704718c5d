/*
 * Covers grandpa's smaller scenes, each started as the app starts it, and checks their clip order,
 * props, partner actors and where he ends. Several tests follow a second actor beside him (the
 * well, the pull-up bar, the pig, the chickens). They sample that actor's track in the watch block
 * and compare it with his. Director variants are built directly, given flags and a move, and run
 * with runScript, after which his track is read at once.
 */
package app.scene

import animation.HeadAnimations
import app.actor.command.MoveAction
import chicken.Chicken
import events.EventBus
import landscape.spine.SpineActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import village.walk.WalkingActor
import kotlin.math.abs

/**
 * Grandpa's smaller scenes, each started on the grandpa the village arena made, as the app starts
 * it: his play* calls, or the scene his idle pick starts.
 */
class GrandpaSmallScenesTest : GrandpaTestBase() {
    @Test
    fun wanderWalksItsRouteWithMiniScenesAndGoesHomeUnderTheUmbrellaInTheRain() {
        grandpa.playWander(0)
        val scene = grandpa.script as GrandpaWanderScene
        // Rain is sent only once a mini scene has played.
        watch(grandpa, 0, 120_000) { grandpa.currentAnimations[0].startsWith("mini_scene/") }
        arena.eventBus.dispatch(EventBus.Event("rain"))
        val clips = watch(grandpa, 0, 120_000) { scene.isFinished }
        // open must be found and come before the umbrella closes. The close, in turn, comes before
        // his last home_in clip.
        val open = clips.indexOf("umbrella/start_left")
        assertTrue(clips.toString(), open in 0 until clips.indexOf("umbrella/end_left"))
        assertTrue(clips.indexOf("umbrella/end_left") < clips.indexOfLast { it.startsWith("home_in") })
        // From the umbrella opening onward, no mini scenes play.
        assertFalse(clips.drop(open).any { it.startsWith("mini_scene/") })
    }

    @Test
    fun iceSkatingSkatesUntilItsTimeAndTheDirectorsJumpStartsLateInTheSwallow() {
        grandpa.playIceSkating(0)
        val scene = grandpa.script as IceSkatingScene
        val clips = watch(grandpa, 0, 300_000) { scene.isFinished }
        // All four are skating moves. The start must come before the first of them, and the finish
        // after the last.
        val skating = setOf("skates/skating", "skates/skating2", "skates/toe_loop", "skates/lastochka")
        assertTrue(clips.toString(), clips.indexOf("skates/start") in 0 until clips.indexOfFirst { it in skating })
        assertTrue(clips.indexOfLast { it in skating } < clips.indexOf("skates/finish"))
        assertTrue(clips.indexOf("skates/finish") < clips.indexOfLast { it.startsWith("home_in") })

        // The director's winter track has him jump, in place.
        val jump = IceSkatingScene()
        jump.setFlags(1)
        jump.setMove("jump")
        grandpa.runScript(jump)
        // runScript sets the clip straight away, so his track 0 is read with no wait.
        val entry = checkNotNull(grandpa.trackEntries[0])
        assertEquals("skates/lastochka", entry.animationName)
        // 220/30 ≈ 7.33 s: the jump starts at least that far into the swallow clip.
        assertTrue(entry.trackTime >= 220 / 30f)
    }

    @Test
    fun shamanDancesWithTheDrumAndJumpsForJoyWhenRainComes() {
        grandpa.playShaman(0)
        val scene = grandpa.script as GrandpaShamanScene
        val before = watch(grandpa, 0, 60_000) { grandpa.currentAnimations[0] == "schaman/dance" }
        assertTrue(before.containsAll(listOf("schaman/start", "schaman/idle")))
        assertTrue(grandpa.isFacingBack)
        arena.eventBus.dispatch(EventBus.Event("rain"))
        // The rain sets his tiredness to 0.5 at once, before any frame runs.
        assertEquals(0.5f, grandpa.grandpaState.tiredness(), 1e-6f)
        val after = watch(grandpa, 0, 60_000) { scene.isFinished }
        // The first two clips after rain are the finish and the joy jump, and the last clip is a
        // home_in.
        assertEquals(listOf("schaman/finish", "joy/joy_jump"), after.take(2))
        assertTrue(after.last().startsWith("home_in"))
    }

    @Test
    fun wellComesOutWithTheBucketDrawsWaterWithTheWellAndGoesInBesideIt() {
        grandpa.playWell(0)
        val scene = grandpa.script as GrandpaWellScene
        val well = arena.container.getChildByName("well_spn") as SpineActor
        var wellInStep = false
        val clips = watch(grandpa, 0, 120_000) {
            val own = grandpa.trackEntries[0]
            val its = well.spineObject.state.getCurrent(0)
            // The two are compared only while he takes water and the well plays its clip.
            if (own?.animationName == "well/take_water" && its?.animationName == "animation") {
                // Their track times must agree within 0.05 s at some point after his clip has
                // started.
                wellInStep = wellInStep || (own.trackTime > 0f && abs(its.trackTime - own.trackTime) < 0.05f)
            }
            scene.isFinished
        }
        // He comes out by the well, and goes in beside it after drawing water.
        assertEquals("well/home_out", clips.first())
        assertTrue(wellInStep)
        assertTrue(clips.indexOf("well/take_water") < clips.indexOf("well/home_in_45"))
    }

    @Test
    fun coffeeSitsOnTheBenchWithTheCupUntilRainSendsHimHome() {
        // As his idle pick starts it.
        val scene = GrandpaCoffeeScene()
        grandpa.startScript(scene)
        assertTrue(arena.eventBus.has("grandpa_coffee"))
        watch(grandpa, 0, 60_000) { grandpa.currentAnimations[0] == "coffee/idle_sniff" }
        // The seat is node 34's x plus the layout position the arena gives grandpa.
        val seat = arena.navigation.getNode(34).position.values[0] + arena.landscapeLayout.getPosition(grandpa)
        // He stops within the walk's overshoot of the seat.
        assertEquals(seat, grandpa.worldX, 12f)
        arena.eventBus.dispatch(EventBus.Event("rain"))
        val clips = watch(grandpa, 0, 60_000) { scene.isFinished }
        assertTrue(clips.indexOf("bench/bench_sit") < clips.indexOfLast { it.startsWith("home_in") })
        // In the rain no coffee clips play, and the event and the cup go with the scene.
        assertFalse(clips.any { it.startsWith("coffee/") })
        assertFalse(arena.eventBus.has("grandpa_coffee"))
        assertFalse("cup_of_coffee" in grandpa.getAttachedItems())
    }

    @Test
    fun benchChickenFeedingSitsAndTheChickensRunToTheBenchHalfwayThroughTheFeed() {
        // As his idle pick starts it when chickens are most of the village's animals.
        grandpa.startScript(GrandpaBenchChickenFeedScene())
        val chicken = arena.chickens.first().script as Chicken
        var feedProgress = Float.NaN
        watch(grandpa, 0, 60_000) {
            val queue = chicken.commandQueue
            // The chicken counts as called once a move to node 34 is queued or running.
            val fed = (queue.queuedCommands + queue.currentCommand).any { it is MoveAction && it.destination == 34 }
            val entry = grandpa.trackEntries[0]
            // Feed progress is the fraction of his clip played at that moment: for example, 3 s
            // into a 5 s clip gives 0.6.
            if (fed && entry != null) feedProgress = entry.trackTime / entry.trackDuration
            fed
        }
        assertEquals("bench/bench_idle_feed_chicken", grandpa.currentAnimations[0])
        // So the chickens are called only after half of the feed clip has played.
        assertTrue(feedProgress > 0.5f)
    }

    @Test
    fun pullUpsOnTheBarThatMovesWithHimThenHeWalksHome() {
        // As his idle pick starts it.
        val scene = GrandpaPullupsScene()
        grandpa.startScript(scene)
        val bar = arena.pullUpBar()
        val barClips = mutableListOf<String>()
        var ended = false
        val clips = watch(grandpa, 0, 120_000) {
            // A bar clip is added only when it differs from the last one added, so the list holds
            // each change once.
            bar.spineObject.state.getCurrent(0)?.animationName?.let { if (barClips.lastOrNull() != it) barClips += it }
            ended = ended || grandpa.currentAnimations[0] == "pull_up/end"
            // Stops once the end clip has played and he is hidden.
            ended && !grandpa.isVisible
        }
        val pullUps = clips.filter { it.startsWith("pull_up/") }
        assertEquals("pull_up/end", pullUps.last())
        assertTrue(pullUps.containsAll(listOf("pull_up/start", "pull_up/default", "pull_up/fail")))
        // distinct keeps first appearances in order, so the bar must go through the same pull-up
        // clips, first seen in the same order, as he does.
        assertEquals(pullUps.distinct(), barClips.distinct())
        // He ends at the door, node 2, within 10 units.
        assertEquals(arena.navigation.getNode(2).position.values[0], grandpa.worldX, 10f)
        // Gone in the house, he is back on the stage and the scene is over, so his idle life goes on.
        idle(100)
        // After idle(100) he has a parent again and the scene is no longer active.
        assertTrue(grandpa.parent != null && !scene.isActive)
    }

    @Test
    fun pigChaseRunsBehindThePigThatOinks() {
        grandpa.playPigPursuit(0)
        val scene = grandpa.script as GrandpaPigPursuitScene
        val pig = arena.getPig()
        idle(16)
        assertTrue(pig.isVisible)
        assertEquals("run", pig.spineObject.state.getCurrent(0)?.animationName)
        // The pig starts 200 units from him, within 1.
        assertEquals(200f, abs(pig.worldX - grandpa.worldX), 1f)
        watch(grandpa, 0, 120_000) { scene.isFinished }
        // At least one sound channel plays a file from pig1.ogg to pig5.ogg.
        assertTrue(arena.soundManager().channels.any { it.name.matches(Regex("pig[1-5]\\.ogg")) })
        // The pig is hidden again after the chase.
        assertFalse(pig.isVisible)
    }

    @Test
    fun pigSleddingPullsThePigOnTheSledAcrossWhileItWaves() {
        grandpa.playPigSledding(0)
        val scene = grandpa.script as GrandpaPigSleddingScene
        // The sled is a slot skeleton on him for the ride and is removed afterwards.
        assertNotNull(grandpa.spineObject.getSlotSkeleton("sled"))
        val pig = arena.getPig()
        val pigClips = mutableListOf<String>()
        val clips = watch(grandpa, 0, 120_000) {
            // As with the pull-up bar, only changes of the pig's clip are kept.
            pig.spineObject.state.getCurrent(0)?.animationName?.let { if (pigClips.lastOrNull() != it) pigClips += it }
            scene.isFinished
        }
        assertTrue(clips.contains("sled/walk"))
        // The pig idles, waves once and idles again.
        assertEquals(listOf("sled/idle", "sled/wave", "sled/idle"), pigClips.distinctUntilChanged())
        assertNull(grandpa.spineObject.getSlotSkeleton("sled"))
    }

    @Test
    fun walkAroundHouseLoopsBetweenNodes45And11QuicklyWithItsTurns() {
        grandpa.playWalkAroundHouse()
        assertEquals(10f, grandpa.speedFactor)
        // Stops at the walk back from 45 to 0, by which time each turning clip of the loop has
        // played.
        val clips = watch(grandpa, 0, 120_000) { grandpa.currentAnimations[0] == "walk/45_to_0" }
        assertTrue(clips.toString(), clips.containsAll(listOf(
            "walk/0_to_from_45", "walk/from_45_to_from_90", "walk/from_90_to_from_45", "walk/from_45_to_0",
            "walk/0_to_45", "walk/45_to_90", "walk/90_to_45"
        )))
    }

    @Test
    fun testbedPutsGrandpaAtTheDoorAndSendsHimIn() {
        grandpa.playTestbed()
        val scene = grandpa.script as GrandpaTestbedScene
        assertTrue(scene.debugEnabled)
        // The testbed puts him at node 2's x within 0.01.
        assertEquals(arena.navigation.getNode(2).position.values[0], grandpa.worldX, 0.01f)
        watch(grandpa, 0, 60_000) { grandpa.spineObject.state.getCurrent(0)?.animationName?.startsWith("home_in") == true }
        // He goes in and becomes hidden. The firewood child stays in the scene, but hidden.
        watch(grandpa, 0, 60_000) { !grandpa.isVisible }
        val firewood = arena.container.getChildByName("firewood")
        assertNotNull(firewood)
        assertFalse(firewood!!.isVisible)
    }

    @Test
    fun singleAnimationPlaysTheSleighIdleWithASlowHeadThenStands() {
        grandpa.playSingleAnimation("sleigh/idle")
        val scene = grandpa.script as GrandpaSingleAnimationScene
        assertEquals(WalkingActor.HeadVariation.RANDOM_FORWARD, grandpa.headVariation)
        // The speed the scene gives for that head clip lies between 7 and 14.
        assertTrue(scene.getAnimationSpeed(3, HeadAnimations.names[1]) in 7f..14f)
        idle(16)
        assertEquals("sleigh/idle", grandpa.currentAnimations[0])
        assertTrue(grandpa.isVisible)
        // He stands after the clip while the scene itself goes on.
        watch(grandpa, 0, 20_000) { grandpa.currentAnimations[0] == "stand" }
        assertFalse(scene.isFinished)
    }

    /**
     * Drops each item that equals the one before it, so [a, a, b, a] becomes [a, b, a].
     */
    private fun List<String>.distinctUntilChanged(): List<String> = filterIndexed { i, s -> i == 0 || this[i - 1] != s }
}
