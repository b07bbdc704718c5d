package app.scripts

import android.os.Looper
import app.grandma.Grandma
import app.scene.GrandpaActor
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

/** The paired scenes as the village starts them: grandpa's calls on the village, the requests and the targets. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class PairedScenesTest {
    private lateinit var arena: VillageArena
    private lateinit var grandpa: GrandpaActor
    private lateinit var grandma: Grandma

    @Before
    fun start() {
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
        while (!(grandpa.isActivityFinished && grandma.isActivityFinished) && frames++ < 6000) {
            idle(100)
            grandpaClips += grandpa.currentAnimations[0]
            grandmaClips += grandma.currentAnimations[0]
            val clap = grandpa.trackEntries[0]
            if (grandpa.currentAnimations[0] == "patty_cake/default" && clap != null && clap.timeScale !in clapSpeeds) clapSpeeds += clap.timeScale
        }
        val ending = if (scene.isPrimaryVariant) "patty_cake/confused" else "patty_cake/confused2"
        assertTrue(grandpaClips.toString(), grandpaClips.containsAll(listOf("patty_cake/start", "patty_cake/default", ending)))
        assertTrue(grandmaClips.toString(), grandmaClips.containsAll(listOf("patty_cake/start", "patty_cake/default", ending)))
        assertTrue(clapSpeeds.toString(), clapSpeeds.size >= 2 && clapSpeeds.zipWithNext().all { (a, b) -> b > a })
        assertTrue(clapSpeeds.first() >= 1.5f && clapSpeeds.last() < 3f)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
