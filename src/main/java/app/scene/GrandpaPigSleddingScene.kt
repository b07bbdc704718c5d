/*
 * Runs a sledding scene: the pig plays a sled animation sequence while the grandpa, with the sled
 * attached, travels a navigation path through fixed nodes. onPrepare waits for the pig to load
 * before adding it and queuing its animations. onStart builds the path, puts the grandpa at the
 * left or right edge of the screen, and queues an animation toward the opposite end of the path.
 * onReset only finishes the scene, and onFinish detaches the sled.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import landscape.spine.SpineActor
import pig.PigSpine
import rs.lib.mp.spine.SpineObject
import v6.Vector2
import math.ColorMath

class GrandpaPigSleddingScene : GrandpaBaseScene("grandpa_pig_sledding") {
    private val walkAnims = arrayOf("sled/walk")
    private val sledFrames = arrayOf(24, 22)

    @get:JvmName("pigSpineObject")
    private val spineObject: SpineObject
        get() = landscapeContext.getPig().spineObject

    override fun onReset() {
        enqueueCommand(FinishCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        val pig = landscapeContext.getPig()
        pig.onLoaded { sprite ->
            setupSled(pig, sprite)
        }
    }

    private fun setupSled(pig: PigSpine, actor: SpineActor) {
        // The load callback can arrive after the context is disposed. In that case the pig is
        // neither added nor animated.
        if (landscapeContext.isDisposed) {
            return
        }
        landscapeContext.container.addChild(pig)
        spineObject.setPlaying(true)
        // Three sled/idle plays are queued on track 0, and only the first passes false as the last
        // argument. They are followed by one wave and then a looping idle.
        for (i in 0..2) {
            spineObject.setAnimation(0, "sled/idle", false, i > 0)
        }
        spineObject.setAnimation(0, "sled/wave", false, true)
        spineObject.setAnimation(0, "sled/idle", true, true)
    }

    /**
     * The same sled walk clip is used whatever the angle or flip.
     */
    override fun selectAnimationForAngle(angle: Float, flipped: Boolean): String {
        return walkAnims[0]
    }

    override fun onFinish() {
        super.onFinish()
        getGrandpaActor().detachActor("pig", "sled")
    }

    override fun onStart() {
        val path = landscapeContext.navigation.createNavigation(
            listOf(24, 5, 0, 23, 1, 21, 22)
        )
        setNavigation(path)
        // Only the sled walk clip gets its speed from walkDistance. Any other clip gets NaN.
        spineActor.setSpeedCalculator { name, _ ->
            if (name == walkAnims[0]) spineActor.walkDistance else Float.NaN
        }
        stopActorMotion()
        // Picks the starting side: 0 starts at the left edge, with x 0; 1 starts at the
        // stage-width edge.
        val startType = tickSource.nextInt(2)
        when (startType) {
            0 -> {
                val offset = Vector2(0f, 0f)
                for (i in 0..4) {
                    val pos = Vector2(landscapeActor.worldX, landscapeActor.worldZ)
                    val location = navigation.project(pos)
                    landscapeActor.worldZ = location.toArray()[1]
                    landscapeActor.screenX = container.globalToLocal(offset).toArray()[0]
                }
                landscapeActor.worldX -= 35f
                setDirection2(2)
                // Starting from the left, he heads for node 22, the last node of the path. The
                // right start below heads for node 24, the first one.
                enqueueCommand(AnimateCommand(sledFrames.last(), Vector2(100f, 0f), true))
            }

            1 -> {
                val offset = Vector2(landscapeView.stage.width.toFloat(), 0f)
                for (i in 0..4) {
                    val pos = Vector2(landscapeActor.worldX, landscapeActor.worldZ)
                    val location = navigation.project(pos)
                    landscapeActor.worldZ = location.toArray()[1]
                    landscapeActor.screenX = container.globalToLocal(offset).toArray()[0]
                }
                landscapeActor.worldX += 35f
                setDirection2(1)
                enqueueCommand(AnimateCommand(sledFrames.first(), Vector2(-100f, 0f), true))
            }

            else -> throw Exception("Unknown start type: $startType")
        }
        // The sled is attached under the pig, and onFinish removes it by the same pig and sled
        // names.
        getGrandpaActor().attachNamedActor("sled", "sled", 1f, 1f, 0f, 0f, 0f, -5f, 0f, 0f, false, "pig")
        spineActor.spineObject.setSlotColorTransform("wite", ColorMath.make(1f))
        spineActor.spineObject.setUseCulling(false)
    }

    companion object
}
