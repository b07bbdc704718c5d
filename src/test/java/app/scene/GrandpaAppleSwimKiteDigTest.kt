/*
 * Drives four of grandpa's outdoor scenes (apple tree, swimming, kite and digging) through the
 * arena, and checks the clips he plays and the props and events they leave. Each test starts a
 * scene and casts grandpa.script to the scene type it expects. It then calls watch with a stop
 * condition on that scene and inspects the list of clip names watch returns. Most checks compare a
 * scene clip's index with the last index of a clip starting "home_in", so the scene's own ending
 * must come before he goes back into the house.
 */
package app.scene

import events.EventBus
import landscape.spine.SpineActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.lib.mp.pixi.Convex
import rs.lib.mp.pixi.Path
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/** Grandpa's apple tree, swimming, digging and kite, started on the grandpa the village arena made, as the app starts them. */
class GrandpaAppleSwimKiteDigTest : GrandpaTestBase() {
    @Test
    fun appleTreeIsShakenAndEatenFromInSummerAndKickedInWinter() {
        arena.landscapeView.context.setSeasonId("summer")
        grandpa.playAppleTree(0)
        val summer = grandpa.script as GrandpaAppleTree
        val tree = arena.container.getChildByName("tree_spn") as SpineActor
        val treeClips = mutableSetOf<String>()
        var shaking = false
        // The block runs while the scene plays. It samples the tree's track 0 clip and latches
        // shaking, so a tree_shake event that is active for only part of the scene still counts.
        val clips = watch(grandpa, 0, 180_000) {
            tree.spineObject.state.getCurrent(0)?.let { treeClips += it.animationName }
            shaking = shaking || arena.eventBus.has("tree_shake")
            summer.isFinished
        }
        assertTrue(clips.toString(), clips.containsAll(listOf("mini_scene/kick_the_apple_tree", "apple/collection")))
        assertTrue(clips.contains("apple/juggle apples") || clips.contains("apple/eat"))
        assertTrue(treeClips.toString(), treeClips.contains("kick_apple_tree"))
        assertTrue(clips.indexOf("apple/collection") < clips.indexOfLast { it.startsWith("home_in") })
        assertTrue(shaking)
        // Once the scene ends, the tree_shake event must no longer be on the bus.
        assertFalse(arena.eventBus.has("tree_shake"))

        // The same call in winter gives the winter variant: he kicks the bare tree and collects no
        // apples.
        arena.landscapeView.context.setSeasonId("winter")
        grandpa.playAppleTree(0)
        val winter = grandpa.script as GrandpaAppleTree
        val winterClips = watch(grandpa, 0, 180_000) { winter.isFinished }
        assertTrue(winterClips.contains("mini_scene/kick_the_winter_tree"))
        assertFalse(winterClips.contains("apple/collection"))
    }

    @Test
    fun swimmingAndTheDuckFloatGoHomeOnRain() {
        arena.landscapeView.context.setSeasonId("summer")
        grandpa.playSwimming(false)
        val swim = grandpa.script as GrandpaSwimmingScene
        val clips = watch(grandpa, 0, 120_000) { grandpa.currentAnimations[0] == "swimming/swim" }
        assertTrue(clips.toString(), clips.any { it.startsWith("swimming/jump") || it.startsWith("swimming/testing_water") })
        assertTrue(arena.container.children.any { it.name == "splash" })
        arena.eventBus.post(EventBus.Event("rain"))
        // The clips of both watches go into one list, so the indexes below span the whole scene,
        // from the jump to the way home.
        clips += watch(grandpa, 0, 240_000) { swim.isFinished }
        // indexOf gives -1 when he never got out. The range 0 until the last home_in index rejects
        // that case, and also rejects a get-out that comes after he went in.
        assertTrue(clips.toString(), clips.indexOf("swimming/get_out_of_water") in 0 until clips.indexOfLast { it.startsWith("home_in") })

        // Passing true plays the duck float, which ends the same way on rain, with its own get-out
        // clip.
        grandpa.playSwimming(true)
        val duck = grandpa.script as GrandpaSwimmingScene
        val duckClips = watch(grandpa, 0, 120_000) { grandpa.currentAnimations[0] == "duck/swimming" }
        arena.eventBus.post(EventBus.Event("rain"))
        duckClips += watch(grandpa, 0, 240_000) { duck.isFinished }
        assertTrue(duckClips.toString(), duckClips.indexOf("duck/get_out_of_water") in 0 until duckClips.indexOfLast { it.startsWith("home_in") })
    }

    @Test
    fun kiteFliesOnItsRopesInTheWindThenIsRolledUpAndHeGoesHome() {
        arena.landscapeView.context.setWindSpeed(5f)
        grandpa.playKite()
        val kiteScene = grandpa.script as GrandpaKiteScene
        // The kite is his LandscapeActor child drawn as a Convex. The ropes are the children drawn
        // as a Path, and there must be exactly 3 of them.
        val kite = grandpa.children.filterIsInstance<LandscapeActor>().first { it.content is Convex }
        val ropes = grandpa.children.filterIsInstance<LandscapeActor>().filter { it.content is Path }
        assertEquals(3, ropes.size)
        // The kite counts as flying once it has a physics body.
        watch(grandpa, 0, 120_000) { kite.physicsBody.isNotEmpty() }
        assertTrue(kite.isVisible && ropes.all { it.isVisible })
        val before = kite.worldPositionXY
        idle(1000)
        // After idle(1000) in the wind, the kite's world position must have changed.
        assertNotEquals(before, kite.worldPositionXY)
        val clips = watch(grandpa, 0, 300_000) { kiteScene.isFinished }
        // Rolled up, the kite loses its body and is taken off grandpa's children.
        assertTrue(kite.physicsBody.isEmpty())
        assertTrue(clips.toString(), clips.indexOf("stand") < clips.indexOfLast { it.startsWith("home_in") })
        assertFalse(grandpa.children.contains(kite))
    }

    @Test
    fun diggingWithTheShovelEndsAndHeGoesHome() {
        arena.landscapeView.context.setSeasonId("summer")
        // As the landscape's "spade" action starts him.
        arena.landscape.runAction("spade")
        val dig = grandpa.script as GrandpaDiggingScene
        var shovel = false
        val clips = watch(grandpa, 0, 300_000) {
            // He carries the shovel out to the spot.
            shovel = shovel || "shovel" in grandpa.getAttachedItems()
            dig.isFinished
        }
        assertTrue(clips.toString(), clips.contains("diging/dig") && shovel)
        // Any one of these clips counts as an ending of the dig.
        val endings = listOf("diging/dig_treasure", "diging/climb_out", "diging/climb_out_shovel", "diging/climb_out_treasure", "diging/throw_out_oil", "diging/throw_out_treasure", "diging/throw_out_shovel", "diging/dig_finish2", "mini_scene/scratch_head")
        assertTrue(clips.toString(), clips.any { it in endings })
        // The last ending clip played is looked up by its last index, which must come before his
        // last home_in clip.
        assertTrue(clips.last { it in endings }.let { clips.lastIndexOf(it) } < clips.indexOfLast { it.startsWith("home_in") })
        // The shovel has been taken off him by the time the scene finishes.
        assertFalse("shovel" in grandpa.getAttachedItems())
    }
}
