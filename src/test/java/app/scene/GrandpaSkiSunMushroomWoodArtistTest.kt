/*
 * Plays grandpa's skiing, sunbathing, mushroom, woodcutting and artist scenes, and checks clips,
 * speeds, props and where he ends up. Skiing speed is read through walkSpeedAtPush, which fixes
 * the ski walk at one point of its stride so that two readings can be compared. Rain events end
 * sunbathing and mushroom picking. Each scene's ending clip is checked against his home_in clip.
 */
package app.scene

import app.actor.command.GoneCommand
import events.EventBus
import landscape.spine.SpineActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import village.ScriptSpineActor

/** Grandpa's woodcutting, skiing, sunbathing, mushrooms and artist scenes, started on the grandpa the village arena made. */
class GrandpaSkiSunMushroomWoodArtistTest : GrandpaTestBase() {
    @Test
    fun skiingSlowsForBewareRoadUntilTheTractorIsGone() {
        grandpa.playSkiing(0)
        assertTrue(grandpa.script is SkiingScene)
        idle(2_000)
        // The dispatch takes effect at once: the assertions straight after it already see him on
        // the ski walk.
        arena.eventBus.dispatch(EventBus.Event("beware_road"))
        assertEquals("ski/walk", grandpa.currentAnimations[0])
        // Beware road halves the push speed, from 5 to 2.5.
        assertEquals(2.5f, walkSpeedAtPush(), 0f)

        // The tractor leaves the village the way actors do, with its gone command.
        val tractor = SpineActor(arena.landscapeView).also { it.name = "tractor" }
        arena.container.addChild(tractor)
        // On start, the script's only step is a gone command, so the tractor leaves.
        tractor.runScript(object : ScriptSpineActor("tractor") {
            override fun onStart() = enqueueCommand(GoneCommand())
        })
        idle(100)
        // After idle(100) with the tractor gone, the push speed is back at 5.
        assertEquals(5f, walkSpeedAtPush(), 0f)
    }

    @Test
    fun skiingGlidesAwayFromWhereHeStarted() {
        // He sets off from either edge; from the right one (facing 1) his ski clips drive him from the first step.
        do grandpa.playSkiing(0) while ((grandpa.script as SkiingScene).direction2 != 1)
        val scene = grandpa.script as SkiingScene
        val startX = grandpa.worldX
        // Waits for the ski move to begin, so startX is taken before he glides.
        watch(grandpa, 0, 5_000) { scene.commandQueue.currentCommand is SkiingScene.MoveSki }
        // His ski move ends only where it takes him.
        watch(grandpa, 0, 20_000) { scene.commandQueue.currentCommand !is SkiingScene.MoveSki }
        // He must end more than 50 units to the left of where he started.
        assertTrue("${grandpa.worldX}", startX - grandpa.worldX > 50f)
    }

    @Test
    fun sunbathingLiesInTheSunUndressedAndGetsUpInTheRain() {
        grandpa.playSunbathe(0)
        val scene = grandpa.script as SunbatheScene
        watch(grandpa, 0, 60_000) { grandpa.currentAnimations[0] == "sunbathe/start" }
        // The start clip runs at 0.75 speed.
        assertEquals(0.75f, grandpa.trackEntries[0]!!.timeScale, 0f)
        // While he lies in the sun, his skin is one of the naked slots.
        assertTrue(grandpa.skinName in GrandpaBaseScene.getNakedSlots())
        arena.eventBus.dispatch(EventBus.Event("rain"))
        val clips = watch(grandpa, 0, 60_000) { scene.isFinished }
        // indexOf gives -1 for a missing end clip, which the range rejects.
        assertTrue(clips.indexOf("sunbathe/end") in 0 until clips.indexOfLast { it.startsWith("home_in") })
    }

    @Test
    fun mushroomsArePickedWithTheBasketUntilTheRainSendsHimRunningHome() {
        grandpa.playMushrooms(0)
        val scene = grandpa.script as MushroomsScene
        watch(grandpa, 0, 120_000) { grandpa.currentAnimations[0].startsWith("pluck_the_mushroom/") }
        // The basket is attached once he is plucking.
        assertTrue("basket" in grandpa.getAttachedItems())
        arena.eventBus.dispatch(EventBus.Event("rain"))
        val clips = watch(grandpa, 0, 60_000) { scene.isFinished }
        // Rain sends him running: a run clip and a home_in clip must play, and the basket is taken
        // off.
        assertTrue(clips.any { it.startsWith("run/") })
        assertTrue(clips.any { it.startsWith("home_in") })
        assertFalse("basket" in grandpa.getAttachedItems())
    }

    @Test
    fun woodcuttingChopsByHisEnergyThenCarriesTheFirewoodHome() {
        grandpa.playWoodcutter()
        val scene = grandpa.script as GrandpaWoodcutterScene
        var carried = false
        val clips = watch(grandpa, 0, 300_000) {
            // Carrying counts only while a home_in clip plays with firewood still attached.
            if (grandpa.spineObject.state.getCurrent(0)?.animationName.orEmpty().startsWith("home_in") && "firewood" in grandpa.getAttachedItems()) carried = true
            scene.isFinished
        }
        // He chops 18 times his energy, at least 8 times, some of them failing.
        assertTrue(clips.count { it == "woodcutter/choop_wood" || it.startsWith("woodcutter/choop_wood_fail") } >= 8)
        // He finishes chopping before he collects the wood.
        assertTrue(clips.indexOf("woodcutter/choop_wood_finish") < clips.indexOf("woodcutter/choop_wood_collect"))
        assertTrue(carried)
        assertFalse("firewood" in grandpa.getAttachedItems())
    }

    @Test
    fun artistPaintsTheSummerTreeAndGoesHome() {
        grandpa.playArtist(0)
        val tree = grandpa.script as GrandpaArtist
        val treeClips = watch(grandpa, 0, 120_000) { tree.isFinished }
        // Paint clips 1 to 6 plus artist/start, seven names in all, must each play.
        assertTrue(treeClips.containsAll((1..6).map { "artist/summer_tree/paint_$it" } + "artist/start"))
        // The summer tree's finish comes before its last home_in clip.
        assertTrue(treeClips.indexOf("artist/summer_tree/finish") < treeClips.lastIndexOf("artist/summer_tree/home_in"))
    }

    /** Grandpa's speed on the ski walk at a push of its stride. */
    private fun walkSpeedAtPush(): Float {
        // Setting track 0 to 15/30 = 0.5 s makes every reading use the same point of the stride.
        // With no current entry, checkNotNull throws.
        checkNotNull(grandpa.spineObject.state.getCurrent(0)).trackTime = 15 / 30f
        return grandpa.computeSpeed("ski/walk", 0f)
    }
}
