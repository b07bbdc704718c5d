package app.scripts

import android.os.Looper
import app.cat.Cat
import app.cat.CatGrandmaScript
import app.grandma.Grandma
import app.grandma.GrandmaBenchScript
import app.scene.GrandpaArtist
import app.scene.GrandpaActor
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import platform.Platform
import village.NewYearLandscape
import village.VillageArena
import yo.app.MainActivity
import java.time.Duration
import kotlin.math.abs

/** The paired scenes as the village starts them: grandpa's calls on the village, the requests and the targets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class PairedScenesTest {
    private lateinit var arena: VillageArena
    private lateinit var grandpa: GrandpaActor
    private lateinit var grandma: Grandma

    @After
    fun stop() {
        Platform.isTest = false
    }

    @Before
    fun start() {
        // The test drives the pairs itself: grandpa makes no choices of his own, which would take a pair on again.
        Platform.isTest = true
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        idle(100)
        grandpa = arena.grandpa
        grandma = arena.grandma
    }

    @Test
    fun pattyCakeRoundsSpeedUpToAnEnding() {
        // As grandpa's idle choice calls it.
        arena.playPattyCake()
        val scene = arena.interactionController.currentInteraction as PattyCakeScene
        val grandpaClips = mutableSetOf<String>()
        val grandmaClips = mutableSetOf<String>()
        val clapSpeeds = mutableListOf<Float>()
        var frames = 0
        // At most 6000 steps of 100 ms, ten minutes of scene time, before the checks run on what
        // was seen.
        while (!(grandpa.isActivityFinished && grandma.isActivityFinished) && frames++ < 6000) {
            idle(100)
            // Sets keep which clips played, not their order or how often.
            grandpaClips += grandpa.currentAnimations[0]
            grandmaClips += grandma.currentAnimations[0]
            val clap = grandpa.trackEntries[0]
            // Each clap speed is noted once, at the first step it is seen, so the list runs in the
            // order the speeds appeared.
            if (grandpa.currentAnimations[0] == "patty_cake/default" && clap != null && clap.timeScale !in clapSpeeds) clapSpeeds += clap.timeScale
        }
        val ending = if (scene.isPrimaryVariant) "patty_cake/confused" else "patty_cake/confused2"
        assertTrue(grandpaClips.toString(), grandpaClips.containsAll(listOf("patty_cake/start", "patty_cake/default", ending)))
        assertTrue(grandmaClips.toString(), grandmaClips.containsAll(listOf("patty_cake/start", "patty_cake/default", ending)))
        // At least two speeds, each faster than the one before.
        assertTrue(clapSpeeds.toString(), clapSpeeds.size >= 2 && clapSpeeds.zipWithNext().all { (a, b) -> b > a })
        // The first round claps at 1.5 or more and the last stays under 3.
        assertTrue(clapSpeeds.first() >= 1.5f && clapSpeeds.last() < 3f)
    }

    @Test
    fun grandpasOwnLifeStartsPattyCakeWithGrandmaInTheHouse() {
        // At night her own life keeps her in, out of sight; his is switched on.
        arena.landscape.context.setSeasonId("summer")
        // Half past eleven at night.
        arena.landscape.context.setHour(23.5f)
        // From here grandpa's own choices run; stop() switches the flag back after the test.
        Platform.isTest = false
        var frames = 0
        // Up to 3000 steps of 100 ms, five minutes, for his life to pick the game.
        while (arena.interactionController.currentInteraction !is PattyCakeScene && frames++ < 3000) idle(100)
        assertTrue(arena.interactionController.currentInteraction is PattyCakeScene)
    }

    @Test
    fun snowballFightPlaysTheSideRolled() {
        // As grandpa's winter idle choice calls it.
        arena.throwSnowball()
        val fight = arena.interactionController.currentInteraction as SnowballFight
        // Each stands at the node of the side rolled: grandpa at his side's, grandma at the other one.
        val grandpaX = arena.navigation.getNode(fight.GrandpaSnowballSlot().nodeId).position.values[0]
        val grandmaX = arena.navigation.getNode(fight.GrandmaSnowballSlot().nodeId).position.values[0]
        var throwAt: Pair<Float, Float>? = null
        val grandpaClips = mutableSetOf<String>()
        val grandmaClips = mutableSetOf<String>()
        var frames = 0
        while (!(grandpa.isActivityFinished && grandma.isActivityFinished) && frames++ < 6000) {
            idle(100)
            grandpaClips += grandpa.currentAnimations[0]
            grandmaClips += grandma.currentAnimations[0]
            // Both places are taken at the first step grandpa's throw clip is seen.
            if (throwAt == null && grandpa.currentAnimations[0] == "play_snowballs/throw") throwAt = grandpa.worldX to grandma.worldX
        }
        // Each must stand within 100 of his or her node when the throws start.
        assertTrue("$throwAt, $grandpaX, $grandmaX", abs(throwAt!!.first - grandpaX) < 100f && abs(throwAt!!.second - grandmaX) < 100f)
        assertTrue(grandpaClips.toString(), grandpaClips.containsAll(listOf("play_snowballs/throw", "play_snowballs/defeat", "play_snowballs/tease")))
        assertTrue(grandmaClips.toString(), grandmaClips.containsAll(listOf("play_snowballs/throw", "play_snowballs/miss", "play_snowballs/defeat")))
        // Level 1 or 2 follows by the side: each ends in its own final.
        val final = if ("play_snowballs/final" in grandpaClips) "play_snowballs/final" else "play_snowballs/final2"
        // Grandma's sad clip plays exactly when the side ends in the first final.
        assertTrue(grandmaClips.toString(), final in grandmaClips && (final == "play_snowballs/final") == ("play_snowballs/sad" in grandmaClips))
        // On level 1 grandpa gives up with a shrug; on level 2 he runs off.
        assertTrue(grandpaClips.toString(), (final == "play_snowballs/final") == ("reaction/nevermind" in grandpaClips))
    }

    @Test
    fun grandmaOnTheBenchPetsTheCatThatAsks() {
        // As the director seats her: on the bench at once.
        val bench = GrandmaBenchScript(0)
        bench.setFlags(1)
        grandma.runScript(bench)
        val catClips = mutableSetOf<String>()
        val grandmaClips = mutableSetOf<String>()
        var frames = 0
        // Ends once both end clips are seen, or after 3000 steps of 100 ms.
        while (!("cat/bench/end" in grandmaClips && "grandma/pet/end" in catClips) && frames++ < 3000) {
            idle(100)
            catClips += arena.cat.currentAnimations[0]
            grandmaClips += grandma.currentAnimations[0]
        }
        assertTrue(catClips.toString(), catClips.containsAll(listOf("grandma/pet/call_cat", "grandma/pet/start", "grandma/pet/pet_cat", "grandma/pet/end")))
        assertTrue(grandmaClips.toString(), grandmaClips.containsAll(listOf("cat/bench/call", "cat/bench/start", "cat/bench/pet", "cat/bench/end")))
    }

    @Test
    fun grandpaPaintsMonaLisaWithGrandmaOnTheBench() {
        val bench = GrandmaBenchScript(0)
        bench.setFlags(1)
        grandma.runScript(bench)
        idle(100)
        // His request to paint her is answered by her bench script.
        grandpa.playArtist(1)
        val artist = grandpa.script as GrandpaArtist
        val grandpaClips = mutableSetOf<String>()
        val grandmaClips = mutableSetOf<String>()
        var frames = 0
        // Until he has gone home and she has played her part.
        while (!(artist.isFinished && bench.aiFunc == null) && frames++ < 3000) {
            idle(100)
            grandpaClips += grandpa.currentAnimations[0]
            grandmaClips += grandma.currentAnimations[0]
        }
        assertTrue(grandpaClips.toString(), grandpaClips.containsAll(listOf("artist/monalisa/start", "artist/monalisa/paint_7", "artist/monalisa/finish")))
        assertTrue(grandmaClips.toString(), grandmaClips.containsAll(listOf("monalisa/start", "monalisa/idle", "monalisa/reaction")))
    }

    @Test
    fun catPlaysWithGrandmaByTheTree() {
        // As the cat's life picks it.
        (arena.cat.script as CatGrandmaScript).playWithGrandma()
        idle(100)
        val catClips = mutableSetOf<String>()
        val grandmaClips = mutableSetOf<String>()
        var frames = 0
        // Until both have done their part: the play takes the cat's life over until then.
        val life = arena.cat.script as CatGrandmaScript
        while (!(grandma.isActivityFinished && life.aiFunc == null) && frames++ < 6000) {
            idle(100)
            catClips += arena.cat.currentAnimations[0]
            grandmaClips += grandma.currentAnimations[0]
        }
        // Each plays under the other's name, and both end with the catch or the end.
        assertTrue(grandmaClips.toString(), "cat/play/start" in grandmaClips && ("cat/play/catch" in grandmaClips || "cat/play/end" in grandmaClips))
        // The cat catches exactly when grandma does.
        assertTrue(catClips.toString(), "grandma/play/start" in catClips && ("grandma/play/catch" in catClips) == ("cat/play/catch" in grandmaClips))
    }

    @Test
    fun twoCatsFightAndTheStrayRunsOff() {
        val cat = arena.cat
        // As the cat's life picks it: a stray comes in.
        (cat.script as CatGrandmaScript).fightStrayCat()
        // The stray is the only other Cat in the container; first throws if none came in.
        val stray = arena.container.children.filterIsInstance<Cat>().first { it !== cat }
        val clips = mutableSetOf<String>()
        var catDone = false
        var frames = 0
        // Until both have done their part (the cat's life may take it to another scene after).
        while (!(catDone && stray.isActivityFinished) && frames++ < 6000) {
            idle(100)
            clips += cat.currentAnimations[0]
            // Latched: once the fight is over for the cat it stays done, whatever the cat's life
            // does next.
            catDone = catDone || !cat.isActivityActive("cat_fight")
        }
        assertTrue(clips.toString(), clips.containsAll(listOf("scene/cats_fight/start", "scene/cats_fight/loop")))
        assertTrue(clips.toString(), catDone && clips.any { it.startsWith("scene/cats_fight/win_") })
        // The stray, hidden through the fight, shows again at its end and runs off, and is gone.
        assertTrue(stray.isVisible && stray.activity == null)
        // Ten seconds for the stray to run off and be taken out of the container.
        idle(10_000)
        assertTrue(stray.parent == null)
    }

    @Test
    fun grandpaPlaysStickWithTheDog() {
        // As grandpa's idle choice picks it.
        val scene = arena.createDogScene(false)
        grandpa.startScript(scene)
        val grandpaClips = mutableSetOf<String>()
        val dogClips = mutableSetOf<String>()
        var frames = 0
        while (!scene.isFinished && frames++ < 6000) {
            idle(100)
            grandpaClips += grandpa.currentAnimations[0]
            dogClips += arena.dog.currentAnimations[0]
        }
        assertTrue(grandpaClips.toString(), "dog/whistle" in grandpaClips && grandpaClips.any { it.startsWith("dog/stick_play/throw_stick") })
        // The dog must also have finished its part when grandpa's scene ends.
        assertTrue(dogClips.toString(), "grandpa/stick_play/default_to_waiting" in dogClips && arena.dog.isActivityFinished)
    }

    @Test
    fun dogEatsTheSausageGrandpaGives() {
        // As grandpa's idle choice picks it.
        val scene = arena.createDogScene(true)
        grandpa.startScript(scene)
        val grandpaClips = mutableSetOf<String>()
        val dogClips = mutableSetOf<String>()
        var frames = 0
        while (!scene.isFinished && frames++ < 6000) {
            idle(100)
            grandpaClips += grandpa.currentAnimations[0]
            dogClips += arena.dog.currentAnimations[0]
        }
        // It ends once the dog has been good: it eats nicely and grandpa pets it.
        assertTrue(grandpaClips.toString(), grandpaClips.containsAll(listOf("dog/whistle", "dog/sugar/start", "dog/sugar/good_eat", "dog/stick_play/pet_1")))
        assertTrue(dogClips.toString(), dogClips.containsAll(listOf("grandpa/sugar/start", "grandpa/sugar/good_eat", "human/pet/pet_1")) && arena.dog.isActivityFinished)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
