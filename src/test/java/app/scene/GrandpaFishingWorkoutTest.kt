package app.scene

import animal.AnimalPose
import app.cat.GrandpaFisherScript
import events.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import village.ScriptSpineActor
import walker.HomeTransition

/** Grandpa's workout and his fishing, started on the grandpa the village arena made, as the app starts them. */
class GrandpaFishingWorkoutTest : GrandpaTestBase() {
    @Test
    fun workoutPlaysTheLotusAndGoesHomeAndTheAutumnFilmCartwheelsNaked() {
        grandpa.playWorkout(0)
        val lotus = grandpa.script as GrandpaWorkoutScene
        val clips = watch(grandpa, 0, 400_000) { lotus.isFinished }
        assertTrue("$clips", clips.containsAll(listOf("fitness/lotos_position_start", "fitness/lotos_face_start")))
        // The lotus face finish comes before the last home_in, and must have played.
        assertTrue("$clips", clips.indexOf("fitness/lotos_face_finish") in 0 until clips.indexOfLast { it.startsWith("home_in") })

        // The autumn film's track runs the gym workout in place, in the autumn variant.
        val autumn = GrandpaWorkoutScene(1)
        autumn.setFlags(1)
        autumn.setSeason("autumn")
        grandpa.runScript(autumn)
        // The autumn film's sequence runs from the cartwheel up to fitness/slopes.
        val wheel = watch(grandpa, 0, 20_000) { grandpa.currentAnimations[0] == "fitness/slopes" }
        // The autumn variant wears naked_flowers.
        assertEquals("naked_flowers", grandpa.itemName)
        assertTrue("$wheel", wheel.containsAll(listOf("fitness/wheel/wheel_start", "fitness/wheel/wheel_finish")))
    }

    @Test
    fun workoutOutfitIsOnWhenHeComesOut() {
        grandpa.playWorkout(0)
        val workout = grandpa.script as GrandpaWorkoutScene
        // Stop as the HomeOut command runs, so the outfit is checked as he leaves the house.
        watch(grandpa, 0, 20_000) { workout.commandQueue.currentCommand is HomeTransition.HomeOut }
        assertTrue(grandpa.itemName in setOf("sport", "sport2", "naked_flowers", "naked_gray", "naked_strip"))
        // The skeleton's skin matches the outfit's item name.
        assertEquals(grandpa.itemName, grandpa.spineObject.skeleton.skin)
    }

    @Test
    fun afterTheWorkoutsWayInHisNextSceneComesOutInTheSeasonsOutfitWalking() {
        landscape.context.setSeasonId("winter")
        val workout = GrandpaWorkoutScene(1)
        grandpa.startScript(workout)
        // The workout runs to its end, so the next scene starts after its way home.
        watch(grandpa, 0, 400_000) { workout.isFinished }
        grandpa.playWoodcutter()
        // Out of the house, he walks to his stump in the winter's outfit.
        watch(grandpa, 0, 20_000) { grandpa.currentAnimations[0].let { it.startsWith("walk/") || it.startsWith("run/") } }
        // His winter outfit is winter2, and he walks out rather than runs.
        assertEquals("winter2", grandpa.spineObject.skeleton.skin)
        assertTrue(grandpa.currentAnimations[0], grandpa.currentAnimations[0].startsWith("walk/"))
    }

    @Test
    fun fishingCallsTheCatThatWatchesTheGoldenFishAndEndsAfterItsTime() {
        arena.landscapeView.context.setSeasonId("summer")
        grandpa.playSeasonalAction(0)
        assertTrue(grandpa.script is GrandpaFishingScene)
        assertTrue(arena.eventBus.has("fishing"))
        // The cat comes to sit by him: its fisher script.
        watch(arena.cat, 0, 60_000) { arena.cat.currentAnimations[0] == "sit/default" }

        // The summer film's golden fish: the director runs his fishing in place, with the bonus.
        // The catch comes first, and the cat beside him watches it.
        val golden = GrandpaFishingScene()
        golden.setFlags(1)
        golden.setBonusType("goldenFish")
        grandpa.runScript(golden)
        // Within 3 s of the golden run, the cat plays the catch.
        watch(arena.cat, 0, 3000) { arena.cat.currentAnimations[0] == "grandpa/fisher/fishing_success" }

        // After his 180 s he stops fishing and goes home, and the cat gets up.
        val clips = watch(grandpa, 0, 400_000) { golden.isFinished }
        // Both fishing flags are cleared when he stops.
        assertFalse(arena.eventBus.has("fishing") || arena.eventBus.has("fishing_success"))
        assertTrue("$clips", clips.lastIndexOf("fishing_finish") in 0 until clips.indexOfLast { it.startsWith("home_in") })
        // The cat stands once he has gone.
        watch(arena.cat, 0, 20_000) { arena.cat.pose == AnimalPose.STAND }
    }

    @Test
    fun asleepAtHisFishingHeLetsTheCatAskAndWakesAfterIt() {
        arena.landscapeView.context.setSeasonId("summer")
        grandpa.playSeasonalAction(0)
        val fishing = grandpa.script as GrandpaFishingScene
        // He has fallen asleep over his rod, and the cat by him asks for a fish, as its fisher script does.
        arena.eventBus.post(ScriptSpineActor.ActivityTask("fishing_sleep"))
        arena.eventBus.dispatch(EventBus.Event("interaction_request", GrandpaFisherScript()))
        // Within 170 s he wakes at fishing_sleep_end, while his fishing scene is still going.
        watch(grandpa, 0, 170_000) { grandpa.currentAnimations[0] == "fishing_sleep_end" || fishing.isFinished }
        assertFalse(fishing.isFinished)
    }

    @Test
    fun iceFishingDrillsAHoleWithTheBucketCallsTheCatAndEndsAfterItsTime() {
        arena.landscapeView.context.setSeasonId("winter")
        grandpa.playSeasonalAction(0)
        val scene = grandpa.script as GrandpaWinterFishingScene
        assertTrue(arena.eventBus.has("fishing"))
        // start and drill_hole both come before start_2.
        val start = watch(grandpa, 0, 120_000) { grandpa.currentAnimations[0] == "winter_fishing/start_2" }
        assertTrue("$start", start.containsAll(listOf("winter_fishing/start", "winter_fishing/drill_hole")))
        // The bucket is added to the stage while he drills.
        assertTrue(arena.container.children.any { it.name == "bucket" })
        watch(arena.cat, 0, 60_000) { arena.cat.currentAnimations[0] == "sit/default" }

        val clips = watch(grandpa, 0, 400_000) { scene.isFinished }
        assertFalse(arena.eventBus.has("fishing"))
        assertTrue("$clips", clips.lastIndexOf("winter_fishing/finish") in 0 until clips.indexOfLast { it.startsWith("home_in") })
        // The cat stands once he has gone.
        watch(arena.cat, 0, 20_000) { arena.cat.pose == AnimalPose.STAND }
    }
}
