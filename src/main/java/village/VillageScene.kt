/*
 * Stages scripted village scenes: startShot freezes grandpa, grandma, dog, cat and cow in still
 * poses for a named shot, and playTrack starts per-season scripts on them. No actor is touched
 * right away: each setup registers a hook through addOnAfterAnimationFun, and the hook's work runs
 * when that actor calls it back, receiving the SpineActor it acts on. The winter track keeps one
 * piece of state, jumpDelay, which holds the pending grandpa jump. stopTrack undoes a track by
 * clearing hooks that have not run, ending scripts, switching off particles and detaching and
 * cancelling that delay.
 */
package village

import landscape.spine.SpineActor
import app.cat.CatchBirdWalker
import app.cat.YawningWalker
import color.ColorTransformUtil
import app.village.cow.CowActor
import dog.DogAutumnScript
import dog.DogSummerScript
import dog.DogWinterScript
import app.grandma.MilkCowScene
import app.grandma.GrandmaBenchScript
import village.ScriptSpineActor
import app.scene.GrandpaFishingScene
import app.scene.GrandpaWorkoutScene
import app.scene.IceSkatingScene
import app.scene.SkiingScene
import math.Vector2
import navigation.Navigation
import rs.core.task.DelayTask
import rs.core.task.TaskEvent
import s2.y_2
import settings.ObjectFlags
import mood.GrandpaConsts
import walker.WalkerScript

class VillageScene(private val arena: VillageArena) : ExtraController {
    private fun milkFeedTrigger(it: SpineActor) {
        // Grandma's script is not started here; the cow's hook only queues a hook on grandma, so
        // milking begins when grandma's own callback runs after the cow's.
        arena.grandma.addOnAfterAnimationFun { this.startGrandmaMilking(it) }
    }

    private fun startGrandmaMilking(it: SpineActor) {
        val script = MilkCowScene()
        script.setMilkMode("instant_milk")
        script.setFlags(y_2.c(3))
        arena.grandma.runScript(script)
    }

    private fun startCatCatchBird(it: SpineActor) {
        arena.cat.runScript(CatchBirdWalker())
    }

    private fun startDogAutumn(it: SpineActor) {
        arena.dog.runScript(DogAutumnScript())
    }

    private fun setupNewYearShot() {
        ObjectFlags.enabled = true
        // Everything below depends on the snowman, so a missing snowman fails here with
        // IllegalStateException before any camera, light or tree state has changed.
        val snowman = arena.snowman ?: throw IllegalStateException("Required value was null.")
        // The snowman is wrapped only while it is detached, so a snowman that is already placed
        // keeps the actor it has.
        if (snowman.parent == null) {
            arena.getSceneContainer().addChild(SpineActor(arena.landscapeView, snowman))
        }
        landscape.context.model.daylight.setValue(0.25)
        landscape.context.ambient.setColor(0x6C798A)
        val camera = (landscape.view.camera)
        // The target x is 68% of the camera width, and y is the height less 100 scaled by the view
        // scale; for example, width 1000, height 600 and scale 2 give (680, 400).
        camera.target = Vector2(camera.width * 0.68f, camera.height - 100 * landscape.view.scale)
        camera.angle = 60f
        camera.invalidate()
        camera.commit()
        arena.overlay.setVisible(false)
        snowman.setPlaying(false)
        // The snowman was put in an actor in the scene layer above if it had no parent, so its
        // parent is non-null here. The cast throws if that parent is not a SpineActor.
        val snowmanActor = snowman.parent as SpineActor? ?: throw IllegalStateException("Required value was null.")
        snowmanActor.setDirection(2)
        snowmanActor.setX(snowmanActor.getX() + 40f)
        snowmanActor.setY(snowmanActor.getY() + 0f)
        snowmanActor.setActive(false)
        var colorTransform = snowman.requestColorTransform()
        ColorTransformUtil.setTint(colorTransform, 0x8085A3, 1f)
        snowman.setColorTransform(colorTransform)
        val cameraController = landscape.cameraController
        // The camera controller's range is narrowed to 550 through 690.
        cameraController.setRangeStart(550f)
        cameraController.setRangeEnd(690f)
        val treesController = landscape.treesController

        // Every tree is switched to manual and hidden first, and then only indexes 0, 2 and 3 are
        // shown again; get throws if the list holds fewer than four items.
        val iterator = treesController.items.iterator()
        while (iterator.hasNext()) {
            val tree = iterator.next().tree
            tree.manual = true
            tree.setShown(false)
        }
        treesController.items.get(0).tree.setShown(true)
        treesController.items.get(2).tree.setShown(true)
        treesController.items.get(3).tree.setShown(true)
        landscape.groundController.setDepth(60f)
        // Work on a copy so the navigation point itself stays unchanged
        val position = Vector2(tileMap.getNode(0).position).apply {
            coords[0] = coords[0] + 0f
            coords[1] = coords[1] + 50f
        }
        // Grandpa and grandma share this one computed point: grandma stands on it facing direction
        // 1, and grandpa stands 80 units to its left facing direction 2.
        arena.grandpa.addOnAfterAnimationFun {
            placeGrandpaConfused(position, 0xB0B0B0, it)
        }
        arena.grandma.addOnAfterAnimationFun {
            placeGrandmaConfused(position, 0xB0B0B0, it)
        }
        arena.dog.addOnAfterAnimationFun {
            // this is the VillageScene, passed so the handler can read tileMap through the scene
            // parameter.
            playHowlsIdle(this, 0xA9A48F, it)
        }
        arena.cat.addOnAfterAnimationFun {
            playSitLickStart(this, 0xA9A48F, it)
        }
    }

    private fun placeGrandpaConfused(position: Vector2, color: Int, it: SpineActor) {
        val spineObject = it.spineObject
        // Clear the tint of these slots before switching the skin
        GrandpaConsts.getTintedSlots().forEach { spineObject.setSlotColorTransform(it, floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)) }
        it.spineObject.skeleton.setSkin("winter2")
        // Resetting to the setup pose after the skin switch starts the skeleton from the winter2
        // skin's rest pose before the animation is applied.
        spineObject.skeleton.setToSetupPose()
        it.setWorldX(position.coords[0] - 80)
        it.setWorldZ(position.coords[1])
        it.setDirection(2)
        // The animation is set without looping, then stopped and moved to track time 124/30f,
        // which is about 4.133, so grandpa stays frozen on that one moment. Grandma uses the same
        // animation and time.
        val trackEntry = spineObject.setAnimation(0, "patty_cake/confused", false)
        trackEntry.stop()
        trackEntry.setTrackTime(124 / 30f)
        // The tint is applied after the pose is set, at strength 1f, with the color passed in by
        // setupNewYearShot.
        var colorTransform = spineObject.requestColorTransform()
        ColorTransformUtil.setTint(colorTransform, color, 1f)
        spineObject.setColorTransform(colorTransform)

    }

    private fun placeGrandmaConfused(position: Vector2, color: Int, it: SpineActor) {
        // Unlike grandpa, grandma gets no slot tint reset and no setToSetupPose before the
        // animation is set.
        it.spineObject.skeleton.setSkin("winter")
        it.setWorldX(position.coords[0])
        it.setWorldZ(position.coords[1])
        it.setDirection(1)
        val spineObject = it.spineObject
        val trackEntry = spineObject.setAnimation(0, "patty_cake/confused", false)
        trackEntry.stop()
        trackEntry.setTrackTime(124 / 30f)
        var colorTransform = spineObject.requestColorTransform()
        ColorTransformUtil.setTint(colorTransform, color, 1f)
        spineObject.setColorTransform(colorTransform)
    }

    private fun playHowlsIdle(scene: VillageScene, color: Int, it: SpineActor) {
        // The dog is placed relative to navigation node 13, 90 units left in x and 540 units back
        // in z.
        val t = scene.tileMap.getNode(13).position
        it.setWorldX(t.coords[0] - 90)
        it.setWorldZ(t.coords[1] - 540)
        it.setVisible(true)
        it.setDirection(1)
        val spineObject = it.spineObject
        val trackEntry = spineObject.setAnimation(0, "idle/howls", false)
        trackEntry.stop()
        trackEntry.setTrackTime(56 / 30f)
        var colorTransform = spineObject.requestColorTransform()
        ColorTransformUtil.setTint(colorTransform, color, 1f)
        spineObject.setColorTransform(colorTransform)
    }

    private fun playSitLickStart(scene: VillageScene, color: Int, it: SpineActor) {
        // Inside apply, coords refers to node 0's position. The cat lands at x − 140 and z + 50,
        // on the same z as grandma and 60 units left of grandpa.
        scene.tileMap.getNode(0).position.apply {
            it.setWorldX(coords[0] - 140)
            it.setWorldZ(coords[1] + 50)
            it.setDirection(2)
            val spineObject = it.spineObject
            val trackEntry = spineObject.setAnimation(0, "sit/sit_lick_front_start", false)
            trackEntry.stop()
            // Track time 0 / 30f is 0, so the cat holds the first frame of the start animation.
            trackEntry.setTrackTime(0 / 30f)
            var colorTransform = spineObject.requestColorTransform()
            ColorTransformUtil.setTint(colorTransform, color, 1f)
            spineObject.setColorTransform(colorTransform)
        }
    }

    /**
     * The summer shot sets no fixed tints. Only the cow gets a color, and that color comes from
     * the landscape context.
     */
    private fun setupSummerShot() {
        arena.grandpa.addOnAfterAnimationFun {
            playBenchSleepStart(it)
        }
        arena.grandma.addOnAfterAnimationFun {
            playBenchIdle(it)
        }
        arena.dog.addOnAfterAnimationFun {
            playLieIdle(it)
        }
        arena.cat.addOnAfterAnimationFun {
            playTree(it)
        }
        arena.cow.addOnAfterAnimationFun {
            playGrazing(it)
        }
    }

    private fun playBenchSleepStart(it: SpineActor) {
        tileMap.getNode(34).position.apply {
            // The x offset comes from landscapeLayout for this particular actor, so grandpa and
            // grandma, both based on node 34 with z + 65, can stand at different x positions.
            it.setWorldX(coords[0] + arena.landscapeLayout.getPosition(it))
            it.setWorldZ(coords[1] + 65)
            it.setVisible(true)
            it.setDirection(1)
            val trackEntry = it.spineObject.setAnimation(0, "bench/bench_sleep_start", false)
            trackEntry.stop()
            trackEntry.setTrackTime(60 / 30f)
        }
    }

    private fun playBenchIdle(it: SpineActor) {
        tileMap.getNode(34).position.apply {
            it.setWorldX(coords[0] + arena.landscapeLayout.getPosition(it))
            it.setWorldZ(coords[1] + 65)
            it.setVisible(true)
            it.setDirection(1)
            val trackEntry = it.spineObject.setAnimation(0, "bench/idle", false)
            trackEntry.stop()
            trackEntry.setTrackTime(0 / 30f)
        }
    }

    private fun playLieIdle(it: SpineActor) {
        tileMap.getNode(5).position.apply {
            it.setWorldX(coords[0] + 180)
            it.setWorldZ(coords[1])
            it.setVisible(true)
            it.setDirection(1)
            val trackEntry = it.spineObject.setAnimation(0, "idle/lie_default", false)
            trackEntry.stop()
            trackEntry.setTrackTime(0 / 30f)
        }

    }

    private fun playTree(it: SpineActor) {
        // The cat takes node 8's position as is, with no offset.
        it.setWorldPositionXZ(tileMap.getNode(8).position)
        it.setVisible(true)
        it.setDirection(2)
        val trackEntry = it.spineObject.setAnimation(0, "idle/tree_idle", false)
        trackEntry.stop()
        trackEntry.setTrackTime(0 / 30f)
    }

    private fun playGrazing(it: SpineActor) {
        tileMap.getNode(42).position.apply {
            it.setWorldX(coords[0] + 150)
            it.setWorldZ(coords[1])
            it.setVisible(true)
            it.setDirection(1)
            val spineObject = it.spineObject
            var colorTransform = spineObject.requestColorTransform()
            // The cow's color is computed by the landscape context from its distance in meters
            // against ground, and applyColorTransform then applies that transform.
            landscape.context.updateColorTransform(colorTransform, it.getDistanceMeters(), "ground")
            spineObject.applyColorTransform()
            val trackEntry = spineObject.setAnimation(0, "pasture/default_head_pinching_grass", false)
            trackEntry.stop()
            trackEntry.setTrackTime(0 / 30f)
        }
    }

    /**
     * The cat gets no hook in the summer track, so it keeps whatever it was doing.
     */
    private fun setupSummerTrack() {
        arena.grandpa.addOnAfterAnimationFun {
            spawnGoldenFish(it)
        }
        arena.grandma.addOnAfterAnimationFun {
            startGrandmaBench(it)
        }
        arena.dog.addOnAfterAnimationFun {
            startDogSummer(it)
        }
        arena.cow.addOnAfterAnimationFun {
            spawnFarGrazer(it)
        }
    }

    private fun spawnGoldenFish(it: SpineActor) {
        // The skin preference is set before the fishing script starts.
        arena.grandpa.setPreferredSkin("naked_flowers")
        val fishingScene = GrandpaFishingScene()
        fishingScene.setFlags(1)
        fishingScene.setBonusType("goldenFish")
        arena.grandpa.startScript(fishingScene)
    }

    private fun startGrandmaBench(it: SpineActor) {
        val scriptSpineActor = GrandmaBenchScript(0)
        scriptSpineActor.setFlags(1)
        arena.grandma.runScript(scriptSpineActor)
    }

    private fun startDogSummer(it: SpineActor) {
        // This reads arena.navigation directly, the same object that tileMap returns: node 18
        // moved 180 left and 10 back.
        val t = arena.navigation.getNode(18).position
        it.setWorldX(t.coords[0] - 180)
        it.setWorldZ(t.coords[1] - 10)
        it.setVisible(true)
        it.setDirection(2)
        val dogScript = DogSummerScript()
        arena.dog.runScript(dogScript)
    }

    private fun spawnFarGrazer(it: SpineActor) {
        val cow = CowActor(0)
        cow.setGrazeMode("far_graze")
        arena.cow.runScript(cow)
    }

    /**
     * The winter track is the only one that drives the walker, and the only one that creates the
     * delayed jump.
     */
    private fun setupWinterTrack() {
        arena.grandpa.addOnAfterAnimationFun {
            startRunThrough(it)
        }
        arena.grandma.addOnAfterAnimationFun {
            setIdleState(it)
        }
        arena.dog.addOnAfterAnimationFun {
            startDogWinter(it)
        }
        arena.cat.addOnAfterAnimationFun {
            startCatYawning(it)
        }
        arena.walker.addOnAfterAnimationFun {
            startFarWalk(it)
        }
    }

    /** The winter track's wait before the jump; stopTrack drops it. */
    private var jumpDelay: DelayTask? = null

    private fun startRunThrough(it: SpineActor) {
        val skiingScene = SkiingScene()
        skiingScene.setFlags(1)
        skiingScene.setRoute("run_through")
        // The delay is 10 * 270L, which is 2700 as a Long.
        var task = DelayTask(10 * 270L)
        // When the delay finishes, startJump starts a second grandpa script, an ice-skating jump,
        // after the skiing script.
        task.setOnFinishCallbackFun { this.startJump(it) }
        task.start()
        // Only the most recent task is kept in jumpDelay, and that is the one stopTrack detaches
        // and cancels.
        jumpDelay = task
        // The delay is started before the skiing script, so the wait counts from the moment this
        // hook runs.
        arena.grandpa.startScript(skiingScene)
    }

    private fun startJump(it: TaskEvent) {
        val iceSkatingScene = IceSkatingScene()
        iceSkatingScene.setFlags(1)
        iceSkatingScene.setMove("jump")
        arena.grandpa.startScript(iceSkatingScene)
    }

    private fun setIdleState(it: SpineActor) {
        arena.grandma.setState(y_2.c(3))
    }

    private fun startDogWinter(it: SpineActor) {
        val dogScript = DogWinterScript(0)
        arena.dog.runScript(dogScript)
    }

    private fun startCatYawning(it: SpineActor) {
        arena.cat.runScript(YawningWalker())
    }

    private fun startFarWalk(it: SpineActor) {
        val walkerScript = WalkerScript(6)
        walkerScript.setWalkRoute("far_walk")
        arena.walker.runScript(walkerScript)
    }

    private fun setupAutumnTrack() {
        arena.grandpa.addOnAfterAnimationFun {
            setupAutumnEvent(it)
        }
        arena.cow.addOnAfterAnimationFun {
            milkFeedTrigger(it)
        }
        arena.cat.addOnAfterAnimationFun {
            startCatCatchBird(it)
        }
        arena.dog.addOnAfterAnimationFun {
            startDogAutumn(it)
        }
    }

    private fun setupAutumnEvent(it: SpineActor) {
        // Grandpa's state is reset before the workout script is started with the autumn season.
        arena.grandpa.grandpaState.reset()
        val autumnScene = GrandpaWorkoutScene(1)
        autumnScene.setFlags(1)
        autumnScene.setSeason("autumn")
        arena.grandpa.startScript(autumnScene)
    }

    /**
     * The cast is re-evaluated on every access and throws ClassCastException if arena.landscape is
     * not a VillageLandscape.
     */
    val landscape: VillageLandscape
        get() = arena.landscape as VillageLandscape

    val tileMap: Navigation
        get() = arena.navigation

    override fun startShot(shotId: String) {
        // Unknown shot ids do nothing. A known id only registers hooks, so the actors do not move
        // until their callbacks run.
        when (shotId) {
            "village_summer" -> setupSummerShot()
            "village_new_year" -> setupNewYearShot()
        }
    }

    fun playTrack(trackId: String) {
        when (trackId) {
            "summer" -> setupSummerTrack()
            "winter" -> setupWinterTrack()
            "autumn" -> setupAutumnTrack()
        }
        // The particle settings run for every trackId, unknown ones included: only autumn enables
        // them, and every other id disables them while still setting density 0.16, speed 250 and
        // scale 0.5.
        val develop = landscape.model.effects.particles
        develop.setEnabled(trackId == "autumn")
        develop.setDensity(0.16f)
        develop.setSpeed(250f)
        develop.setScale(0.5f)
    }

    /** Ends what playTrack started: the hooks not yet run, the scripts they started, the particles. */
    override fun stopTrack(trackId: String) {
        // The hooks are cleared before each script is ended, for all six actors. The snowman is
        // not in this list, so the new-year shot changes to it stay in place.
        for (actor in listOf(arena.grandpa, arena.grandma, arena.dog, arena.cat, arena.cow, arena.walker)) {
            actor.clearOnAfterAnimationFuns()
            actor.endScript()
        }
        landscape.model.effects.particles.setEnabled(false)
        // Its finish, cancelled or not, would start the jump.
        jumpDelay?.setOnFinishCallbackFun(null)
        jumpDelay?.cancel()
        jumpDelay = null
    }
}
