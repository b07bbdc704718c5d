/*
 * Drives the grandpa skating scene by queuing actor commands. In "jump" mode, onStart jumps
 * straight into a pose partway through a clip. Otherwise it brings the actor to node 18 and plays
 * the start clip. Each onReset then queues either another figure or the finish-and-exit chain.
 * PlayAnimation turns spine culling off while its clip plays, and onStateChanged turns it back on.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import geom.Vector2

class IceSkatingScene : GrandpaBaseScene("grandpa_ice_skating") {
    /**
     * Indices 0 and 1 are the entry and exit clips; onReset draws figures with a lower bound of 2,
     * so it never picks them.
     */
    private val animations = arrayOf(
        "skates/start",
        "skates/finish",
        "skates/skating",
        "skates/skating2",
        "skates/toe_loop",
        "skates/lastochka"
    )

    /**
     * Set through setMove before onStart; only "jump" changes how the scene starts.
     */
    private var mode: String? = null
    private var finished = false

    fun setMove(mode: String?) {
        this.mode = mode
    }

    override fun onStateChanged(v: ActorCommand) {
        spineObject.useCulling = true
        super.onStateChanged(v)
    }

    override fun onStart() {
        getGrandpaActor().setSkinName("sport2")
        // The jump path runs super.onStart first and then clears the track queue, which drops
        // anything the base start queued, and it returns before any command is enqueued.
        if (mode == "jump") {
            super.onStart()
            trackQueue.clearAll()

            spineObject.skeleton.setSkin("sport2")
            spineObject.skeleton.setToSetupPose()
            getGrandpaActor().setSkating(true)

            val position = navigation.getNode(18).position.data
            landscapeActor.worldX = position[0] + 80f
            landscapeActor.worldZ = position[1] + 50f

            val anim0 = trackQueue.play(0, "skates/" + "lastochka", false)
            spineObject.useCulling = false
            direction2 = 1
            checkNotNull(anim0)
            // Start the jump animation from frame 220 (30 frames per second)
            anim0.trackTime = 220 / 30f
            return
        }

        if (hasFlag(1)) {
            setPositionToNodeWithOffset(18, Vector2())
        } else {
            enterScene()

            enqueueCommand(MoveAction(3, MoveAction.MoveMode.MOVE))
            enqueueCommand(MoveAction(18, MoveAction.MoveMode.MOVE))
        }
        enqueueCommand(PlayAnimation("skates/start"))

        super.onStart()
    }

    override fun onReset() {
        // The scene also ends once elapsedTime passes 180, even while finished is false; the exit
        // chain walks to node 2, waits for the door, then leaves.
        val finish = finished || elapsedTime > 180
        if (finish) {
            enqueueCommand(PlayAnimation("skates/finish"))
            enqueueCommand(MoveAction(2, MoveAction.MoveMode.MOVE))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
        } else {
            val animation = tickSource.nextInt(2, 6)
            enqueueCommand(PlayAnimation(animations[animation]))
        }
    }

    inner class PlayAnimation(private val animName: String) : ActorCommand() {
        private val describe = "action($animName)"
        override fun describe(): String {
            return describe
        }

        override fun execute() {
            trackQueue.play(0, animName, false)
            spineObject.useCulling = false
            direction2 = 1
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt)
        }
    }
}
