/*
 * Runs a scene with the debug setting on that places the grandpa at the house door and queues an
 * exit. onReset queues nothing. onPrepare loads a hidden firewood skeleton and adds it to the
 * landscape once it has loaded.
 */
package app.scene

import landscape.spine.SpineActor
import geom.Vector2
import mood.GrandpaState
import walker.HomeTransition

class GrandpaTestbedScene(mood: GrandpaState) : GrandpaBaseScene("grandpa_testbed") {
    private var testMode = 1

    init {
        setFlags(1)
        setDebugEnabled(true)
    }

    override fun onReset() {
    }

    override fun onStart() {
        stopActorMotion()
        enterScene()
    }

    /**
     * This override ignores index. It always starts at the door node with no offset.
     */
    override fun enterScene(index: Int) {
        // State 2, at the house's door, is set before the return command is queued.
        setPositionToNodeWithOffset(HomeTransition.DOOR_NODE, Vector2())
        enqueueCommand(createExitCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        val spineActor = SpineActor(landscapeView)
        // The firewood starts hidden, and nothing here makes it visible.
        spineActor.setVisible(false)
        spineActor.setName("firewood")
        spineActor.setAssetName("grandpa")
        spineActor.setSkinName("grandpa")
        spineActor.setAttachmentNames(arrayOf("firewood.skel"))
        spineActor.setPendingAnimation("animation")
        spineActor.setScale(1f)
        spineActor.loadAndRun { sprite ->
            addFirewood(spineActor, sprite)
        }
    }

    private fun addFirewood(firewood: SpineActor, actor: SpineActor) {
        // If the context was disposed before loading finished, the firewood is never added.
        if (!landscapeContext.isDisposed) {
            landscapeContext.container.addChild(firewood)
        }
    }

    override fun update(time: Long) {
        super.update(time)
    }

    companion object
}
