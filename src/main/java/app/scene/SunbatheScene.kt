/*
 * Runs the grandpa sunbathing scene: the actor changes to a randomly chosen naked skin, goes to
 * one of three spots and lies down, then alternates between resting animations until rain or an
 * elapsed time over 120 ends it. onStart draws the spot and offset, places the actor or queues the
 * walk there, and always queues "sunbathe/start". Each onReset call reads the current track 0
 * animation to pick the next one, queuing "sunbathe/rotation2" first when the actor must leave
 * from the idle_stomach or rotation pose. Every sunbathe animation plays at 0.75 speed through
 * getAnimationSpeed.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.MoveAction
import app.actor.command.WaitDoorCommand
import collection.ListUtils
import events.EventBus
import geom.Vector2
import random.Ordering
import v4.WeightedRandom

class SunbatheScene : GrandpaBaseScene("grandpa_sunbathe"), EventBus.EventListener {
    private var rainStarted = false
    /**
     * Returned by getAnimationSpeed for every name in sunbatheAnims.
     */
    private val speedFactor = 0.75f

    companion object

    private val sunbatheAnims = arrayOf(
        "sunbathe/start",
        "sunbathe/end",
        "sunbathe/idle",
        "sunbathe/idle2",
        "sunbathe/idle_stomach",
        "sunbathe/rotation",
        "sunbathe/rotation2",
    )

    override fun onStart() {
        // queued on starting
        val tickSource = tickSource
        val tick = tickSource.nextFloat()
        // rawCoef falls between 0.4 and 0.6 and scales the offset in each of the three spot
        // choices.
        val rawCoef = 0.4f + tick * 0.2f
        val coef: Float
        val position: Int
        val pos: Vector2
        when (tickSource.nextInt(3)) {
            // Spot 0 is offset from node 0 toward node 0 from node 2, spot 1 from node 2 along
            // node 3 to node 2, and the last is node 0 with a fixed offset of (coef * 150, 140).
            0 -> {
                coef = rawCoef
                position = 0
                pos = navigation.getNode(0).position.sub(navigation.getNode(2).position).scale(coef)
            }

            1 -> {
                coef = rawCoef
                position = 2
                pos = navigation.getNode(2).position.sub(navigation.getNode(3).position).scale(coef)
            }

            else -> {
                coef = rawCoef
                position = 0
                pos = Vector2(coef * 150f, 140f)
            }
        }

        getGrandpaActor().setSkinName(GrandpaBaseScene.getNakedSlots().random(Ordering))

        if (hasFlag(1)) {
            setPositionToNodeWithOffset(position, pos.copy())
            // Placed directly at node 2, the actor is also given direction2 1; at node 0 the
            // direction is left as it was.
            if (position != 0) {
                direction2 = 1
            }
        } else {
            enterScene()
            // For node 2 the actor first moves to node 3, then makes the offset move to node 2.
            if (position == 2) {
                enqueueCommand(MoveAction(2 + 1, MoveAction.MoveMode.MOVE))
            }
            val action = MoveAction(position, MoveAction.MoveMode.MOVE_OFFSET)
            action.offset = pos.copy()
            enqueueCommand(action)
        }
        // Queued in both branches, so a placed actor lies down too.
        enqueueCommand(AnimationAction("sunbathe/start"))
        super.onStart()

        activityController.subscribe("rain", this)
    }

    override fun getAnimationSpeed(track: Int, name: String): Float {
        // Linear match over the seven names; anything else falls back to the base speed.
        for (i in sunbatheAnims) {
            if (i == name) {
                return speedFactor
            }
        }
        return super.getAnimationSpeed(track, name)
    }

    override fun shouldPlayAnim(baseAnim: String): Boolean {
        // These three animations are refused by shouldPlayAnim while the base class decides for
        // all others.
        if (ListUtils.ofArray(
                arrayOf(
                    "sunbathe/idle_stomach",
                    "sunbathe/rotation",
                    "sunbathe/rotation2",
                )
            ).contains(baseAnim)
        ) return false
        return super.shouldPlayAnim(baseAnim)
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        when (walkAnim) {
            "sunbathe/end" -> return if (reversed) "rotation/0" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    override fun onReset() {
        // True when track 0 is playing "sunbathe/idle_stomach" or "sunbathe/rotation", the pose
        // that must be left through "sunbathe/rotation2".
        val lastIsBack =
            ListUtils.ofArray(arrayOf("sunbathe/idle_stomach", "sunbathe/rotation")).contains(spineActor.currentAnimations[0])

        if (rainStarted || elapsedTime > 120f) {
            // From that pose "sunbathe/rotation2" is queued before "sunbathe/end", and then the
            // actor goes to node 2, waits for the door and exits.
            if (lastIsBack) {
                enqueueCommand(AnimationAction("sunbathe/rotation2"))
            }
            enqueueCommand(AnimationAction("sunbathe/end"))
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
            return
        }

        if (lastIsBack) {
            // From that pose, weights 3 to 1 choose between staying in "idle_stomach" and turning
            // out with "rotation2".
            when (WeightedRandom(arrayOf(Pair(3f, 0), Pair(1f, 1))).pick() as Int) {
                0 -> {
                    enqueueCommand(AnimationAction("sunbathe/idle_stomach"))
                }

                else -> {
                    enqueueCommand(AnimationAction("sunbathe/rotation2"))
                }
            }

        } else {
            // Otherwise weights 2, 2 and 1 choose "idle", "idle2" or "rotation"; picking
            // "rotation" makes the next onReset take the branch above.
            when (WeightedRandom(arrayOf(Pair(2f, 0), Pair(2f, 1), Pair(1f, 2))).pick() as Int) {
                0 -> {
                    enqueueCommand(AnimationAction("sunbathe/idle"))
                }

                1 -> {
                    enqueueCommand(AnimationAction("sunbathe/idle2"))
                }

                else -> {
                    enqueueCommand(AnimationAction("sunbathe/rotation"))
                }
            }
        }

    }

    override fun onFinish() {
        super.onFinish()
        activityController.unsubscribe(this)
    }

    override fun onEvent(event: Any) {
        // Any event that is not an EventBus.Event throws on this cast.
        onRainEvent(event as EventBus.Event)
    }

    fun onRainEvent(event: EventBus.Event) {
        if (event.type() == "rain") {
            // Only the flag is set; the exit is queued by the next onReset.
            rainStarted = true
        }
    }

}
