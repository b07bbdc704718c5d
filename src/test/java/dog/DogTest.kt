package dog

import android.os.Looper
import org.junit.Assert.assertEquals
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
import village.level.VillageLevel.LevelType
import yo.app.MainActivity
import java.time.Duration

/** The dog as the launcher runs it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class DogTest {
    private lateinit var arena: VillageArena
    private lateinit var dog: DogActor

    @Before
    fun start() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        arena = (controller.get().landscapeView.landscape as NewYearLandscape).arena
        dog = arena.dog
        val p = dog.landscapeView.projector
        println("DBGT sx1=${arena.getScreenXOf(1)} sx2=${arena.getScreenXOf(2)} w=${dog.screenWidth} far=${p.far} ox=${p.originX} scale=${dog.scale} wz=${dog.worldZ}")
        idle(100)
    }

    @Test
    fun dogEntersTheYard() {
        assertTrue(dog.script is GrandpaDogScript)
        for (i in 0 until 300) {
            idle(100)
            println("t=$i x=${dog.worldX} z=${dog.worldZ} level=${dog.level} anim=${dog.currentAnimations[0]} cmd=${dog.script?.commandQueue?.currentCommand?.describe()}")
        }
        assertEquals(LevelType.BACKYARD, dog.level)
        val range = dog.viewportWorldXRange
        assertTrue("${dog.worldX} in $range", dog.worldX in range)
    }

    private fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }
}
