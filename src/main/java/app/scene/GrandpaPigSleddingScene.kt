package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import landscape.spine.SpineActor
import pig.PigSpine
import rs.lib.mp.spine.SpineObject
import t2.i_2
import t2.o_2
import v6.Vector2
import z5.ColorTransform

class GrandpaPigSleddingScene : GrandpaBaseScene("grandpa_pig_sledding") {
    private val walkAnims = arrayOf("sled/walk")
    private val sledFrames = arrayOf(24, 22)

    private val spineObject: SpineObject
        get() = landscapeContext.pig().spineObject

    override fun onReset() {
        enqueueCommand(FinishCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        val pig = landscapeContext.pig()
        // The sled is set up only after the pig has loaded, so it runs later than onPrepare.
        pig.onLoaded { sprite ->
            setupSled(pig, sprite)
        }
    }

    private fun setupSled(pig: PigSpine, actor: SpineActor) {
        // The load may complete after the landscape is gone; adding a child then is skipped.
        if (landscapeContext.isDisposed) {
            return
        }
        landscapeContext.contentLayer().addChild(pig)
        spineObject.setPlaying(true)
        // Three idles are queued; the first replaces the track and the later two are appended.
        for (i in 0..2) {
            spineObject.setAnimation(0, "sled/idle", false, i > 0)
        }
        spineObject.setAnimation(0, "sled/wave", false, true)
        // The looping idle comes last, so after the wave the pig stays idle.
        spineObject.setAnimation(0, "sled/idle", true, true)
    }

    override fun selectAnimationForAngle(angle: Float, flipped: Boolean): String {
        return walkAnims[0]
    }

    override fun onDispose() {
        super.onDispose()
        attachments().detachActor("pig", "sled")
    }

    override fun onStart() {
        val path = landscapeContext.pathFinder().findPath(
            o_2.n(24, 5, 0, 23, 1, 21, 22)
        )
        setNavigation(path)
        spineActor.setTrackTimeProvider { name, _ ->
            if (name == walkAnims[0]) spineActor.walkDistance else Float.NaN
        }
        stopActorMotion()
        // 0 enters from the left and heads right; 1 enters from the right edge and heads left.
        val startType = tickSource.nextInt(2)
        when (startType) {
            0 -> {
                val offset = Vector2(0f, 0f)
                // Five passes let the Z projection and the screen X settle against each other.
                for (i in 0..4) {
                    val pos = Vector2(worldActor().worldX, worldActor().worldZ)
                    val location = navigation.projectToPath(pos)
                    worldActor().worldZ = location.toArray()[1]
                    worldActor().screenX = container.globalToLocal(offset).toArray()[0]
                }
                // Starts 35 units outside the edge it enters from.
                worldActor().worldX -= 35f
                setDirection2(2)
                enqueueCommand(AnimateCommand(i_2.T(sledFrames), Vector2(100f, 0f), true))
            }

            1 -> {
                val offset = Vector2(landscapeView.viewport().size.width(), 0f)
                for (i in 0..4) {
                    val pos = Vector2(worldActor().worldX, worldActor().worldZ)
                    val location = navigation.projectToPath(pos)
                    worldActor().worldZ = location.toArray()[1]
                    worldActor().screenX = container.globalToLocal(offset).toArray()[0]
                }
                worldActor().worldX += 35f
                setDirection2(1)
                enqueueCommand(AnimateCommand(i_2.E(sledFrames), Vector2(-100f, 0f), true))
            }

            else -> throw Exception("Unknown start type: $startType")
        }
        attachments().attachNamedActor("sled", "sled", 1f, 1f, 0f, 0f, 0f, -5f, 0f, 0f, false, "pig")
        // The slot name is used exactly as the skeleton spells it.
        mainSpineObject().setSlotColorTransform("wite", ColorTransform.create(1f))
        mainSpineObject().setUseCulling(false)
    }

    companion object
}
