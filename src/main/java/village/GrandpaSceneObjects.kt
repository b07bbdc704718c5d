/*
 * Loads the grandpa scene's Spine objects from one zip archive in the landscape's asset folder and
 * places them as actors in the arena's container. Each load method builds a SpineLoadTask for one
 * skeleton and returns it for the caller to run. Its callback fires only after a successful,
 * uncancelled finish and hands the object to the caller, which can then pass it to a place method.
 * The place methods read a node position from the arena's scene provider and use its first
 * component as worldX and its second as worldZ. Several also pick a skin or visibility from the
 * current season before adding the actor to the scene layer. Sausage and stick actors are kept on
 * the arena and reused.
 */
package village

import landscape.spine.SpineActor
import geom.Vector2
import landscape.LandscapeView
import rs.core.event.EventListener
import rs.core.task.TaskEvent
import rs.lib.mp.pixi.Container
import rs.lib.mp.spine.SpineLoadTask
import rs.lib.mp.spine.SpineObject
import scene.SleepManager

/**
 * Holds no state of its own: the four properties below are getters re-read from the arena on every
 * access, so they always reflect what the arena returns at that moment.
 */
class GrandpaSceneObjects(private val arena: VillageArena) {
    private val sceneLayer: Container
        get() = arena.getContainer()
    /**
     * Every load task in this class reads this same archive, with the "grandpa" name passed
     * alongside the single skeleton file it needs.
     */
    private val archivePath: String
        get() = landscape.getAssetPath() + "/grandpa.zip"
    private val landscape: NewYearLandscape
        get() = arena.getVillage()
    private val spineFactory: LandscapeView
        get() = arena.landscapeView

    fun loadWoodLog(onLoaded: (SpineObject?) -> Unit): SpineLoadTask {
        // Nothing here starts the task; the caller must run it, and cancelling it suppresses the
        // callback.
        val task = SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), archivePath, "grandpa", arrayOf(
                "wood_log.skel"
        ))
        task.setOnFinishCallbackFun {
            // A cancelled or failed task ends silently and onLoaded is never called. On success,
            // getObj() is passed on unchecked, so onLoaded receives whatever it returns.
            if (!task.isCancelled && task.isSuccess) {
                onLoaded(task.getObj())
            }
        }
        return task
    }

    fun loadTree(onLoaded: (SpineObject?) -> Unit): SpineLoadTask {
        val task = SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), archivePath, "grandpa", arrayOf(
                "tree.skel"
        ))
        task.setOnFinishCallbackFun {
            if (!task.isCancelled && task.isSuccess) {
                // Throws IllegalArgumentException if a successful task still yields no object,
                // instead of handing null on as loadWoodLog does.
                val o = requireNotNull(task.getObj())
                val stateData = o.getStateData()
                // Adds "snd" events to the kick and shake animations at the listed positions
                // before onLoaded sees the object, so they are in place before any of these
                // animations plays. The two mega variants get six entries each.
                stateData.addEvent("kick_apple_tree", 57, "snd")
                stateData.addEvent("shake_apple_tree", 63, "snd")
                stateData.addEvent("shake_apple_tree_mega", 70, "snd")
                stateData.addEvent("shake_apple_tree_mega", 80, "snd")
                stateData.addEvent("shake_apple_tree_mega", 90, "snd")
                stateData.addEvent("shake_apple_tree_mega", 100, "snd")
                stateData.addEvent("shake_apple_tree_mega", 112, "snd")
                stateData.addEvent("shake_apple_tree_mega", 117, "snd")
                stateData.addEvent("shake_apple_tree_mega2", 69, "snd")
                stateData.addEvent("shake_apple_tree_mega2", 79, "snd")
                stateData.addEvent("shake_apple_tree_mega2", 89, "snd")
                stateData.addEvent("shake_apple_tree_mega2", 99, "snd")
                stateData.addEvent("shake_apple_tree_mega2", 111, "snd")
                stateData.addEvent("shake_apple_tree_mega2", 116, "snd")
                onLoaded(task.getObj())
            }
        }
        return task
    }

    /**
     * Same success-only callback pattern as loadWoodLog, for the tree2 skeleton.
     */
    fun loadTree2(onLoaded: (SpineObject?) -> Unit): SpineLoadTask {
        val task = SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), archivePath, "grandpa", arrayOf(
                "tree2.skel"
        ))
        task.setOnFinishCallbackFun {
            if (!task.isCancelled && task.isSuccess) {
                onLoaded(task.getObj())
            }
        }
        return task
    }

    /**
     * Same pattern again, for the tree_add skeleton.
     */
    fun loadTreeAdd(onLoaded: (SpineObject?) -> Unit): SpineLoadTask {
        val task = SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), archivePath, "grandpa", arrayOf(
                "tree_add.skel"
        ))
        task.setOnFinishCallbackFun {
            if (!task.isCancelled && task.isSuccess) {
                onLoaded(task.getObj())
            }
        }
        return task
    }

    /**
     * Same pattern again, for the well skeleton.
     */
    fun loadWell(onLoaded: (SpineObject?) -> Unit): SpineLoadTask {
        val task = SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), archivePath, "grandpa", arrayOf(
                "well.skel"
        ))
        task.setOnFinishCallbackFun {
            if (!task.isCancelled && task.isSuccess) {
                onLoaded(task.getObj())
            }
        }
        return task
    }

    // Reuses the arena's actor if there is one, otherwise creates and registers a new one.
    fun getOrCreateSausage(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor =
            arena.getSausageActor()
                    ?.also {
                        // An actor found on the arena may still be loading. If so, the callback is
                        // queued once on its loaded signal rather than run now. A new actor is
                        // stored on the arena at once, before it has loaded, so a second call
                        // during loading finds it instead of creating a duplicate.
                        if (it.isLoaded) {
                            onLoaded?.invoke(it)
                        } else {
                            it.getLoadedSignal().addOnce { _: SpineActor -> onLoaded?.invoke(it) }
                        }
                    }
                    ?: createSpineObject("grandpa", "sosiska", "grandpa", "animation", 0.78124994f, onLoaded ?: { })
                            .also { arena.setSausageActor(it) }

    /**
     * Same as getOrCreateSausage, but the actor is kept through the arena's stick getter and
     * setter and uses the "stick" skeleton.
     */
    fun getOrCreateStick(onLoaded: ((SpineActor) -> Unit)? = null): SpineActor =
            arena.getStickActor()
                    ?.also {
                        if (it.isLoaded) {
                            onLoaded?.invoke(it)
                        } else {
                            it.getLoadedSignal().addOnce { _: SpineActor -> onLoaded?.invoke(it) }
                        }
                    }
                    ?: createSpineObject("grandpa", "stick", "grandpa", "animation", 0.78124994f, onLoaded ?: { })
                            .also { arena.setStickActor(it) }

    fun placeSnowman(spineObject: SpineObject?) {
        // A null object places nothing and registers nothing with SleepManager.
        spineObject ?: return
        val offset = Vector2(90f, -80f)
        // Offset from node 8, the same node the trees use. A node at (100, 500) gives worldX 190
        // and, with the +1 below, worldZ 421.
        val location = arena.sceneProvider.getNode(8).getPosition().plus(offset)
        val spineActor = SpineActor(spineFactory, spineObject)
        spineActor.name = "snowman_spn"
        spineActor.setPendingAnimation("idle")
        spineActor.scale = 0.78124994f
        spineActor.facing = 1
        spineActor.worldX = location.toArray()[0]
        spineActor.worldY = 0f
        spineActor.worldZ = location.toArray()[1] + 1
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
        // Created in every season but shown only when the season id is "winter"; visibility is set
        // once here and not updated afterwards.
        spineActor.isVisible = landscape.getContext().model.seasonState.getSeasonId() == "winter"
        spineObject.defaultMix=0f
        spineObject.isPlaying = true
        val sleepManager = SleepManager
        sleepManager.register(spineObject)
        sleepManager.start(spineObject)
    }

    fun placeStump(stumpObj: SpineObject) {
        val seasonId = landscape.getContext().model.seasonState.getSeasonId()
        // The skin is named by the season id, so the stump skeleton needs a skin for every season
        // id the model can report.
        stumpObj.skeleton.skin = seasonId
        // Resets to the setup pose after the skin change so the new skin's attachments show before
        // the looping animation starts on track 0.
        stumpObj.skeleton.setToSetupPose()
        stumpObj.state.setAnimation(0, "animation", true)
        // Node 35, with worldZ raised by 2 as placeWell also does.
        val point = arena.sceneProvider.getNode(35).getPosition()
        val spineActor = SpineActor(spineFactory, stumpObj)
        spineActor.setPendingAnimation("animation")
        spineActor.name = "stump_spn"
        spineActor.scale = 0.78124994f
        spineActor.worldX = point.toArray()[0]
        spineActor.worldY = 0f
        spineActor.worldZ = point.toArray()[1] + 2f
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
    }

    fun placeTree(treeObj: SpineObject): SpineActor {
        // Shares node 8 with the snowman, tree2 and tree_add actors, which differ from it in their
        // depth offsets.
        val point = arena.sceneProvider.getNode(8).getPosition()
        val seasonId = landscape.getContext().model.seasonState.getSeasonId()
        treeObj.skeleton.skin = seasonId
        val spineActor = SpineActor(spineFactory, treeObj)
        spineActor.name = "tree_spn"
        spineActor.setPendingAnimation("idle")
        spineActor.scale = 0.78124994f
        spineActor.worldX = point.toArray()[0]
        spineActor.worldZ = point.toArray()[1]
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
        // A 0.25 default mix blends animation changes on this tree, where the other place methods
        // that set it use 0.
        treeObj.defaultMix = 0.25f
        treeObj.isPlaying = true
        treeObj.skeleton.setToSetupPose()
        treeObj.setAttachmentColor("tree_shadow", arena.getShadowTint())
        (treeObj.state.setAnimation(0, "idle", true))
        // Track 1 loops the storm idle over track 0 with alpha 0, so it has no visible effect
        // until something raises that alpha, for example through the returned actor.
        treeObj.state.setAnimation(1, "idle_storm", true).alpha=0f
        return spineActor
    }

    fun placeTree2(spineObject: SpineObject) {
        val point = arena.sceneProvider.getNode(8).getPosition()
        val seasonId = landscape.getContext().model.seasonState.getSeasonId()
        spineObject.skeleton.skin = seasonId
        val spineActor = SpineActor(spineFactory, spineObject)
        spineActor.name = "tree2_spn"
        // Registered with the landscape's trees controller as well as added to the scene layer.
        landscape.treesController.add(spineActor)
        spineActor.setPendingAnimation("idle")
        spineActor.scale = 0.78124994f
        spineActor.worldX = point.toArray()[0]
        spineActor.worldY = 0f
        spineActor.worldZ = point.toArray()[1]
        // Pseudo-depth sits 10 below worldZ, so a node depth of 500 gives 490.
        spineActor.setPseudoZ(spineActor.worldZ - 10f)
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
        // Starts hidden in every season; nothing in this class makes it visible.
        spineActor.isVisible = false
        spineObject.defaultMix=0f
        spineObject.isPlaying=true
        spineObject.setUseCulling(false)
    }

    fun placeTreeAdd(spineObject: SpineObject) {
        val point = arena.sceneProvider.getNode(8).getPosition()
        val spineActor = SpineActor(spineFactory, spineObject)
        spineActor.name = "tree_add_spn"
        landscape.treesController.add(spineActor)
        spineActor.setPendingAnimation("storm_leaf")
        spineActor.scale = 0.78124994f
        spineActor.worldX = point.toArray()[0]
        spineActor.worldY = 0f
        spineActor.worldZ = point.toArray()[1] + 1f
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
        val seasonId = landscape.getContext().model.seasonState.getSeasonId()
        // Visible only for the "autumn" and "winter" season ids, so "summer" leaves it hidden. The
        // check runs once, at placement.
        spineActor.isVisible = listOf("autumn", "winter").contains(seasonId)
        spineObject.defaultMix=0f
        spineObject.isPlaying = true
        spineObject.setUseCulling(false)
    }

    fun placeWell(wellObj: SpineObject) {
        val seasonId = landscape.getContext().model.seasonState.getSeasonId()
        wellObj.skeleton.skin = seasonId
        wellObj.skeleton.setToSetupPose()
        wellObj.setSlotColorTransform("well", floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f))
        val point = arena.sceneProvider.getNode(33).getPosition()
        val spineActor = SpineActor(spineFactory, wellObj)
        spineActor.name = "well_spn"
        spineActor.setPendingAnimation("animation")
        spineActor.scale = 0.78124994f
        spineActor.worldX = point.toArray()[0]
        spineActor.worldY = 0f
        spineActor.worldZ = point.toArray()[1] + 2f
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
    }

    /** The house's door at node 2, which opens and shuts for the characters' ways in and out. */
    fun placeDoor(doorObj: SpineObject): SpineActor {
        val point = arena.sceneProvider.getNode(2).getPosition()
        val spineActor = SpineActor(spineFactory, doorObj)
        spineActor.name = "door_spn"
        spineActor.setPendingAnimation("idle")
        spineActor.scale = 0.78124994f
        spineActor.worldX = point.toArray()[0]
        spineActor.worldY = 0f
        // Just behind the characters that come out of it.
        spineActor.worldZ = point.toArray()[1] + 1f
        spineActor.updateHitBounds()
        sceneLayer.addChild(spineActor)
        // Starts loading with an empty callback. The actor is already in the scene layer and is
        // returned before loading ends.
        spineActor.loadAndRun {}
        return spineActor
    }

    fun loadDoor(onLoaded: (SpineObject) -> Unit): SpineLoadTask {
        val task = SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), this.archivePath, "grandpa", arrayOf(
                "door.skel"
        ))
        // Unlike the other loaders, this one listens on onFinishSignal, but it applies the same
        // cancel and success check.
        task.onFinishSignal.addListener(object: EventListener<TaskEvent>{
            override fun onEvent(value: TaskEvent) {
                onTaskFinished(value)
            }

            private fun onTaskFinished(value: TaskEvent) {
                if (!task.isCancelled && task.isSuccess) {
                    // Throws IllegalStateException if a successful task yields no object, which
                    // lets onLoaded take a non-null SpineObject.
                    val obj = checkNotNull(task.getObj())
                    onLoaded(obj)
                }
            }
        })
        return task
    }

    fun createSpineObject(
            fileName: String, skeletonName: String, atlasName: String, defAnimation: String, scale: Float,
            onLoaded: (SpineActor) -> Unit = { }
    ): SpineActor {
        // Created empty, the actor loads its own assets by name: fileName becomes the asset name,
        // atlasName the skin name, and skeletonName the single attachment file, so "sosiska"
        // becomes "sosiska.skel".
        val spineActor = SpineActor(spineFactory)
        // Starts hidden, and nothing in this method makes it visible.
        spineActor.isVisible = false
        spineActor.name = skeletonName
        spineActor.setAssetName(fileName)
        spineActor.setSkinName(atlasName)
        spineActor.setAttachmentNames(arrayOf("$skeletonName.skel"))
        spineActor.setPendingAnimation(defAnimation)
        spineActor.scale = scale
        // The actor is added to the scene only if the arena is still alive once loading ends
        spineActor.loadAndRun { _ ->
            if (!arena.isDisposed) {
                // onLoaded runs before the actor joins the scene layer, so it can configure the
                // actor first. If the arena was disposed, neither step happens and the returned
                // actor stays detached.
                onLoaded(spineActor)
                sceneLayer.addChild(spineActor)
            }
        }
        return spineActor
    }

    /**
     * Same success-only pattern as loadWoodLog, written as an expression body that returns the
     * task.
     */
    fun loadSnowman(onLoaded: (SpineObject?) -> Unit): SpineLoadTask =
            SpineLoadTask(landscape.getRenderer(), landscape.getAssetManager(), this.archivePath, "grandpa", arrayOf(
                    "snowman.skel"
            ))
                    .also { task ->
                        task.setOnFinishCallbackFun {
                            if (!task.isCancelled && task.isSuccess) {
                                onLoaded(task.getObj())
                            }
                        }
                    }

    companion object
}
