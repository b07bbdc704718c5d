/*
 * Drives the dog of the launcher's arena directly: each test hands it a script, or lets its
 * current one run, and advances the main looper in 20 ms steps while noting the clips on animation
 * track 0. Tests check its entrance, pose chains, level transitions, walking to targets, turns,
 * bone digging and the bone's saved place, answers to other characters through the arena's event
 * bus, and its season scripts. Platform.isTest is switched on before the activity starts and off
 * after each test.
 */
package dog

import platform.Platform
import animal.AnimalPose
import animal.GoTargetScript
import animal.ScriptDog
import animal.TransitionScript
import android.os.Looper
import app.actor.command.SetMode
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
import village.PlayerRole
import village.ScriptSpineActor
import village.Target
import village.VillageArena
import village.level.VillageLevel.LevelType
import yo.app.MainActivity
import java.time.Duration
import kotlin.math.abs

/** The dog as the launcher runs it: its entrance, its scripts and what it keeps. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class DogTest {
    private lateinit var arena: VillageArena
    private lateinit var dog: DogActor

    @After
    fun stop() {
        Platform.isTest = false
    }

    @Before
    fun start() {
        // The test drives the characters itself: grandpa makes no choices of his own.
        Platform.isTest = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        // One 100 ms step runs the work the start queued before the dog is read.
        idle(100)
        dog = arena.dog
    }

    @Test
    fun dogEntersTheYard() {
        assertTrue(dog.script is GrandpaDogScript)
        assertEquals(LevelType.BACKYARD, dog.level)
        // It comes in from the screen's edge.
        run(null, 10_000) { dog.worldX in dog.viewportWorldXRange }
        assertTrue(dog.isVisible)
        assertTrue("${dog.worldX} in ${dog.viewportWorldXRange}", dog.worldX in dog.viewportWorldXRange)
    }

    @Test
    fun idleWalkPlaysItsActivitiesAndEnds() {
        val script = DogIdleWalk()
        // Up to 300 s of looper time for the whole walk.
        val clips = run(script, 300_000) { script.isFinished }
        assertTrue(script.isFinished)
        assertTrue(clips.toString(), clips.isNotEmpty())
    }

    @Test
    fun poseChangeFromTheBackGoesThroughEachClip() {
        dog.pose = AnimalPose.LIE_BACK
        val script = SitScript()
        // From LIE_BACK the dog cannot reach SIT in one clip; the filter drops other clips so only
        // the chain is compared.
        val clips = run(script, 20_000) { dog.pose == AnimalPose.SIT }
        assertEquals(
            listOf("pose_change/back_to_rest", "pose_change/rest_to_lie", "pose_change/lie_to_sit"),
            clips.filter { it.startsWith("pose_change/") }
        )
        // From the back to lying on its paws, each clip on the way plays too.
        dog.pose = AnimalPose.LIE_BACK
        // A bare script whose start plays only the pose change and then checks whether it can
        // finish.
        val lie = object : DogBase("lie") {
            override fun onStart() {
                playPose(AnimalPose.LIE_ON_PAWS)
                checkFinish()
            }
        }
        val lieClips = run(lie, 20_000) { lie.isFinished }
        assertEquals(AnimalPose.LIE_ON_PAWS, dog.pose)
        assertEquals(
            listOf("pose_change/back_to_rest", "pose_change/rest_to_lie", "pose_change/lie_to_on_paws"),
            lieClips.filter { it.startsWith("pose_change/") }
        )
    }

    @Test
    fun transitionTakesTheDogFromTheBenchUpToTheBackyard() {
        dog.level = LevelType.BENCH
        val clips = run(TransitionScript(3), 10_000) { dog.level == LevelType.BACKYARD }
        assertEquals(LevelType.BACKYARD, dog.level)
        assertTrue(clips.toString(), "walk/transition/bench_to_backyard" in clips)
    }

    @Test
    fun goTargetWalksToTheTarget() {
        dog.level = LevelType.BACKYARD
        dog.worldX = dog.viewportWorldXRange.start + 100f
        val x = dog.worldX + 150f
        val script = GoTargetScript(Target(x, LevelType.BACKYARD))
        // The target lies 150 units beyond a point 100 inside the viewport's start; arriving
        // within 60 units counts.
        run(script, 20_000) { script.isFinished }
        assertTrue(script.isFinished)
        assertTrue("${dog.worldX} near $x", abs(dog.worldX - x) < 60f)
        assertFalse(dog.isHidden)
    }

    @Test
    fun aRunningTurnKeepsRunningAndFacesTheTarget() {
        val script = object : ScriptDog("turn") {}
        dog.runScript(script)
        dog.direction = 1
        script.enqueueCommand(SetMode("run"))
        // Both commands are queued after the script starts; run(null) keeps that script and waits
        // until its queue is empty.
        script.enqueueCommand(script.TurnScript(2))
        val clips = run(null, 5_000) { script.commandQueue.isIdle }
        assertTrue(clips.toString(), "run/turn" in clips)
        assertEquals("run", dog.baseName)
        assertEquals(2, dog.direction)
    }

    @Test
    fun aNodeTargetIsAheadByItsOffset() {
        val node = arena.navigation.getNode(34).position.values[0]
        dog.direction = 2
        dog.worldX = node + 50f
        // The dog stands 50 past node 34 facing direction 2 and the target is 100 past the node,
        // 50 beyond the dog, which the test expects to count as ahead.
        assertTrue(Target(34).apply { xOffset = 100f }.isAhead(dog.script as ScriptSpineActor))
    }

    @Test
    fun boneIsDugUpAndBuriedAndItsPlaceIsKept() {
        dog.level = LevelType.BACKYARD
        // A fifth of the digs only play a happy clip: dig until the bone comes up.
        var tries = 0
        // tries++ is reached only while the dog is unlocked, so the loop stops at the first dig
        // that brings the bone up and makes at most 20 attempts.
        while (!dog.isLocked && tries++ < 20) {
            val start = DogBoneStart()
            run(start, 10_000) { start.isFinished }
        }
        assertTrue(dog.isLocked)
        // While the dig leaves the dog locked, no bone is recorded; burying sets it.
        assertNull(dog.bone)

        val bury = DogDigBone()
        run(bury, 10_000) { bury.isFinished }
        assertFalse(dog.isLocked)
        val bone = checkNotNull(dog.bone)
        assertEquals(LevelType.BACKYARD, bone.level)
        // The bone is buried 40 units, within 1, to one side of where the dog stands.
        assertEquals(40f, abs(bone.offsetX - dog.worldX), 1f)

        // The app starts again: the new dog reads the bone's place back.
        val again = DogActor(dog.landscapeView)
        // A fresh actor on the same view reads the stored bone place when its landscape is set.
        again.onLandscapeSet(dog.landscapeInfo)
        assertEquals(bone.offsetX, checkNotNull(again.bone).offsetX, 0.01f)
        assertEquals(LevelType.BACKYARD, again.bone!!.level)
    }

    @Test
    fun nearAPersonTheDogAsksAndIsPetted() {
        // This listener answers every interaction request at once with an interaction response
        // carrying 1.
        val grandpa = object : ScriptSpineActor("grandpa"), EventBus.Listener {
            override fun onEvent(e: Any?) {
                arena.eventBus.post(EventBus.Event("interaction_response", this, 1))
            }
        }
        arena.eventBus.addListener("interaction_request", grandpa)
        // The done check reads the clips noted so far, so the run stops at the first petting clip.
        val clips = run(DogInteraction(PlayerRole.GRANDPA), 30_000) { "lie/petting_grandpa" in it }
        assertTrue(clips.toString(), "lie/petting_grandpa" in clips)
        assertTrue(clips.indexOf("pose_change/sit_to_lie") < clips.indexOf("lie/petting_grandpa"))
    }

    @Test
    fun dogSitsByTheBenchWhileMusicPlays() {
        val action = MusicBenchAction(dog.script as DogBase)
        assertFalse(action.isAvailable())
        // The event is posted sticky, so the action sees music as playing until it is cancelled.
        arena.eventBus.post(EventBus.Event("music_play", sticky = true))
        assertTrue(action.isAvailable())
        dog.level = LevelType.BENCH
        dog.worldX = arena.navigation.getNode(34).position.values[0]
        val script = GoTargetScript(action)
        run(script, 20_000) { dog.pose == AnimalPose.SIT }
        assertEquals(AnimalPose.SIT, dog.pose)
        // Three more seconds check that the dog stays seated while the music goes on.
        idle(3000)
        assertEquals(AnimalPose.SIT, dog.pose)
        arena.eventBus.cancel("music_play")
        // Cancelling the event ends the sitting; the script then finishes with the dog standing.
        run(null, 10_000) { script.isFinished }
        assertEquals(AnimalPose.STAND, dog.pose)
        assertTrue(script.isFinished)
    }

    @Test
    fun bewareRoadSendsTheDogOffTheRoad() {
        idle(500)
        dog.level = LevelType.ROAD
        assertFalse(dog.isExited)
        arena.eventBus.post(EventBus.Event("beware_road"))
        // It walks off the screen and leaves, then comes back to its yard.
        run(null, 60_000) { dog.isExited }
        assertTrue(dog.isExited)
        assertTrue(dog.script is GrandpaDogScript)
    }

    @Test
    fun lockedDogFacingRightLeavesAndItsLifeGoesOn() {
        // A new script starts on the dog, placed by the landscape: it keeps its skeleton's scale.
        val script = GrandpaDogScript()
        dog.runScript(script)
        dog.level = LevelType.BACKYARD
        dog.direction = 2
        dog.worldX = dog.viewportWorldXRange.start + 100f
        dog.isLocked = true
        run(null, 60_000) { dog.isExited }
        assertTrue(dog.isExited)
        // It comes back in at another level and walks on under the same script.
        run(null, 60_000) { dog.isVisible && dog.level != LevelType.BACKYARD }
        assertTrue(dog.isVisible)
        assertFalse(dog.level == LevelType.BACKYARD)
        // Identity shows that the same script object lasted through the exit and the return.
        assertTrue(dog.script === script && !script.isFinished)
    }

    @Test
    fun seasonScriptsPlayTheirScenes() {
        val autumn = DogAutumnScript()
        assertTrue("idle/digs_active" in run(autumn, 20_000) { autumn.isFinished })
        assertEquals(LevelType.BACKYARD, dog.level)

        val summer = DogSummerScript()
        val poses = mutableListOf<AnimalPose>()
        // The done check also records the pose at every step, so a pose held only briefly still
        // shows up.
        run(summer, 20_000) { poses += dog.pose; summer.isFinished }
        assertTrue(AnimalPose.LIE_SIDE in poses)
        assertEquals(AnimalPose.STAND, dog.pose)

        val winter = DogWinterScript(1)
        val modes = mutableListOf<String>()
        // The same way, the mode name is recorded each step, catching a run that does not last.
        run(winter, 30_000) { modes += dog.baseName; winter.isFinished }
        assertEquals(LevelType.ROAD, dog.level)
        assertTrue("run" in modes)
        assertTrue(winter.isFinished)
    }

    /** Runs the script on the dog (or goes on with what runs) and notes the clips of track 0. */
    private fun run(script: ScriptSpineActor?, maxMs: Int, done: (List<String>) -> Boolean): List<String> {
        // With null the dog keeps its current script. The done check runs before each step, so a
        // condition already true returns at once with no time passed.
        if (script != null) dog.runScript(script)
        val clips = mutableListOf<String>()
        var ms = 0
        while (ms < maxMs && !done(clips)) {
            idle(20)
            ms += 20
            val clip = dog.currentAnimations[0]
            // Empty clip names are skipped and a clip is noted only when it differs from the last
            // one noted, so a held clip appears once but A, then B, then A gives three entries.
            if (clip.isNotEmpty() && clips.lastOrNull() != clip) clips += clip
        }
        return clips
    }

    private fun idle(ms: Long) {
        // Advances the main looper's clock by ms and runs every task that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
