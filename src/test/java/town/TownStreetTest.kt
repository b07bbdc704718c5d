/*
 * Robolectric tests of the town street, run by launching MainActivity with the town's landscape
 * id. Each test takes the TownLandscape from the activity after setup and about 100 ms of frames.
 * It then inspects the display tree by child names, which checks drawing order as well as
 * presence. Time is driven by setting the landscape hour and running the main looper in 16 ms
 * steps. Taps send a single DOWN event to the stage at a point converted from an object's local
 * coordinates.
 */
package town

import android.content.Intent
import android.os.Looper
import animation.AnimationEvent
import app.carriage.CarriageSymbol
import app.palette.MustangSymbol
import app.palette.Palettes
import app.palette.SchoolBusSymbol
import app.palette.TaxiSymbol
import app.scenery.CafeScene
import clips.ClipNames
import garland.GarlandHouse
import geom.Vector2
import house.HouseActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.RsMotionEvent
import village.secondline.SecondLineHouse8
import yo.app.MainActivity
import java.time.Duration

/** The town street as the launcher shows it when its intent carries the town's landscape id. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class TownStreetTest {
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var town: TownLandscape

    @Before
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("landscapeId", MainActivity.TOWN)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The cast fails at setup if the extra did not load a TownLandscape.
        town = controller.get().landscapeView.landscape as TownLandscape
        run(100)
    }

    private fun run(ms: Long) {
        for (i in 0 until ms / 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /**
     * Names are in child order, so equality with a list also checks the order in which children
     * are drawn.
     */
    private fun names(container: Container) = container.children.map { it.name }

    /**
     * Only a DOWN is sent; the handlers under test react to the press and need no UP.
     */
    private fun tap(o: DisplayObject, x: Float, y: Float) {
        val at = o.localToGlobal(Vector2(x, y))
        controller.get().stageView.stage.onMotion.dispatch(RsMotionEvent(RsMotionEvent.Action.DOWN, at.values[0], at.values[1]))
    }

    @Test
    fun streetBlocksShowTheirHousesGatesAndPropsInOrder() {
        // The three gates come first and draw beneath houses 0 to 8.
        assertEquals(listOf("gate1", "gate2", "gate3") + (0..8).map { "first_line_house_$it" },
            names(town.firstLine.container))
        val house4 = town.firstLine.house4
        for (window in listOf("w1", "w4", "w8", "w9", "w11", "chimney", "window_decor")) {
            // The window name is the failure message, so a missing part is named in the report.
            assertNotNull(window, house4.getWindow(window))
        }
        // The door's position is checked exactly, in the house's own coordinates.
        assertEquals(listOf(813f, 1147f), house4.door.position!!.values.toList())
        assertNotNull(house4.door.sprite!!.parent)
        // single() fails if the street has no cafe block or more than one.
        val cafe = town.blocks.filterIsInstance<CafeScene>().single()
        assertEquals(listOf("cafe", "cafeChair1", "cafeChair2", "cafeTable1", "cafeChair3", "cafeChair4", "cafeTable2"),
            names(cafe.container))
        assertEquals(listOf("first_line_house_1", "bush1", "bush3", "fence1", "thuya1", "thuya2", "thuya3", "thuya7",
            "thuya8", "thuya9"), names(town.blocks[0].container))
        // House 5 lights its window from 6 to about 19, while it is dark.
        val house5 = town.firstLine.house5
        town.context.setHour(6.5f)
        // Each setHour is followed by 50 ms, three 16 ms frames, so the window's colour state is
        // updated before it is read.
        run(50)
        assertNull(house5.getWindow("w5")!!.colorTransform)
        town.context.setHour(12f)
        run(50)
        assertNotNull(house5.getWindow("w5")!!.colorTransform)
    }

    @Test
    fun secondLineShowsHousesChurchTownHallAndGarland() {
        // Twelve houses, then church, town hall and the garland, in drawing order.
        assertEquals((0..11).map { "second_line_house_$it" } + listOf("church", "town_hall", "GarlandTownhall"),
            names(town.secondLine.container))
        val parts = town.secondLine.children
        val garland = parts.last() as GarlandHouse
        assertEquals(2, garland.style)
        // Index 8 among the children is the ninth part, the eighth second-line house.
        val house8 = parts[8] as SecondLineHouse8
        // The script's walk and the sequence that lights w5 both belong to the house.
        assertEquals(2, house8.lightGroups.size)
        assertEquals(listOf("w5"), house8.lightGroups[1].lights.map { it.name })
        for (i in 1..5) assertNotNull(house8.getWindow("w$i"))
        // Index 12 is the first part after the twelve houses, the church.
        val church = parts[12] as HouseActor
        // The offset is 57/310 of the frame width: if FRAME_WIDTH were 310 it would be 57.
        assertEquals(57f / 310f * TownLandscape.FRAME_WIDTH, church.offsetX, 0.01f)
    }

    @Test
    fun vehiclesTakeTheirPaletteColourDriverAndVariant() {
        val symbols = town.streetLife.symbols
        val mustang = symbols.filterIsInstance<MustangSymbol>().single()
        assertTrue(Palettes.instance.extendedPalette.contains(mustang.color))
        assertTrue(ClipNames.all().contains(mustang.figureName))
        // Exactly one body is visible: "sport" for variant 0 and "coupe" for variant 1.
        assertEquals(mustang.variant == 0, mustang.container.getChildByName("sport").isVisible)
        assertEquals(mustang.variant == 1, mustang.container.getChildByName("coupe").isVisible)
        val taxi = symbols.filterIsInstance<TaxiSymbol>().single()
        // Which branch runs depends on whether the taxi happens to be active; either way its
        // colour and roof light must agree with that state.
        if (taxi.taxiActive) {
            assertEquals(0xffc000, taxi.color)
            assertEquals(4, taxi.clipNames.size)
        } else {
            assertTrue(Palettes.instance.warmPalette.contains(taxi.color))
        }
        // The roof light is visible exactly when the taxi is active.
        assertEquals(taxi.taxiActive, taxi.container.getChildByName("taxi_light").isVisible)
        val bus = symbols.filterIsInstance<SchoolBusSymbol>().single()
        assertNotNull((bus.container.getChildByName("cabin") as Container).getChildByName("body").colorTransform)
        val carriage = symbols.filterIsInstance<CarriageSymbol>().single()
        assertTrue(Palettes.basePalette.contains(carriage.color))
        // The carriage is moved to a known x so the tap lands on it wherever street life had
        // placed it.
        carriage.x = 200f
        // One unit above the carriage's origin, inside its hit area.
        tap(carriage, 0f, -1f)
        val baby = town.context.soundManager.channels.single { it.name.startsWith("baby-") }
        // The clip is one of ten, numbered 01 to 10, played at 0.7 volume.
        assertTrue(baby.name.matches(Regex("baby-(0[1-9]|10)")))
        assertEquals(0.7f, baby.volume)
        assertTrue(baby.isPlaying)
    }

    @Test
    fun bikeRideMountsLightsItsLampChangesPedallingAndStops() {
        val ride = town.streetLife.children.filterIsInstance<TownLandscape.BikeRide>().single()
        val man = ride.man
        assertTrue(man.isOnBike)
        val rig = man.body.rig.container
        // The bike sprite sits directly after LegRight in the rig, so it draws over the right leg
        // and under every later part.
        assertEquals(rig.children.indexOf(rig.getChildByName("LegRight")) + 1, rig.children.indexOf(ride.bike.bikeSprite))
        assertNotNull(man.getChildByName("lamp"))
        val headLight = man.getChildByName("head_light")
        // Visibility follows the hour at once, with no frames run: on at 22, off at 12.
        town.context.setHour(22f)
        assertTrue(headLight.isVisible)
        town.context.setHour(12f)
        assertFalse(headLight.isVisible)
        val speed = man.currentSpeed()
        tap(man, 0f, -30f)
        // A tap halves the rider's speed exactly.
        assertEquals(speed / 2, man.currentSpeed())
        val x = man.worldX
        run(500)
        // worldX decreases, so the ride runs leftward.
        assertTrue(man.worldX < x)
        // A minute of frames is enough for the ride to reach RIDE_END exactly, finish and dismount
        // the rider.
        run(60_000)
        assertEquals(TownLandscape.RIDE_END, man.worldX)
        assertTrue(ride.ride.finished)
        assertFalse(man.isOnBike)
    }

    @Test
    fun drinkingAnimalDrinksUpAndDownOnItsTimersAndSits() {
        val place = town.drinkingPlace
        val animal = place.animal
        assertTrue(place.place.containsActor(animal))
        assertFalse(animal.isTouchEnabled)
        val sit = animal.armatures.controller
        assertEquals("Sit", sit.name)
        val played = mutableListOf<String>()
        // Collects the name of every animation that completes on the sit controller, to check both
        // drinking directions played.
        sit.addEventListener("complete") { played += (it as AnimationEvent).animationName }
        // Seven seconds of frames is the time allowed for the animal to walk over and sit.
        run(7_000)
        val status = place.model.sitStatus!!
        assertTrue(status.isSitting && status.isReady)
        assertEquals(animal, place.model.sitActor)
        // Once sat, the sit script is not started again.
        assertNull(animal.script)
        // About 150 seconds lets the drink timers fire in both directions, while drinkCount must
        // stay below the DRINKS limit.
        run(150_000)
        assertTrue(played.containsAll(listOf("drinkUp", "drinkDown")))
        assertTrue(place.model.drinkSpot!!.drinkCount < TownLandscape.DRINKS)
    }
}
