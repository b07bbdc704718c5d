/*
 * Runs a chase in which grandpa runs along a route of spots while the pig is kept in front of or
 * behind him. onPrepare loads the pig and starts its run loop, and onStart picks a random side and
 * places grandpa beyond that screen edge. onStart then animates him toward the far end of the
 * route. Each update hides nothing but instead shows the pig 200 from him, matched to his
 * direction, and plays pig sounds at random gaps. onReset ends the scene and onFinish hides the
 * pig.
 */
package app.scene

import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.SetMode
import kotlin.random.Random
import landscape.spine.SpineActor
import n4.MathUtils
import chance.RandomRange
import v6.Vector2

/**
 * Grandpa chases a pig across the scene.
 */
class GrandpaPigPursuitScene: GrandpaBaseScene("grandpa_pig_pursuit") {
    private val randomizer = RandomRange(2)

    private val pig get() = landscapeContext.getPig()

    override fun onReset() {
        enqueueCommand(FinishCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        pig.loadAndRun { playRunAnimation(it) }
    }

    override fun onFinish() {
        super.onFinish()
        pig.setVisible(false)
    }

    override fun onStart() {
        setNavigation(landscapeContext.navigation.createNavigation(pigRoute))
        worldOffset.data[1] = -30f
        stopActorMotion()
        enqueueCommand(SetMode("run"))
        // sign is -1 or +1. For +1 he starts at screen x 0, is pushed 240 further left, and runs
        // to the last route spot; for -1 the mirror image applies.
        val sign = tickSource.nextInt(2) * 2 - 1
        val delta = Vector2(if (sign > 0) 0f else landscapeView.stage.width.toFloat(), 0f)
        repeat(5) {
            actor.setWorldZ(navigation.project(actor.worldPositionXZ).data[1] + worldOffset.data[1])
            actor.setScreenX(container.globalToLocal(delta).data[0])
        }
        actor.setWorldX(actor.worldX - sign * 240)
        setDirection2(MathUtils.directionOf(sign.toFloat()))
        enqueueCommand(AnimateCommand(if (sign > 0) pigRoute.last() else pigRoute.first()))
    }

    private var pigTimer = 0f

    override fun update(dt: Long) {
        super.update(dt)
        // The chase may have ended in this frame: its end has hidden the pig.
        if (isFinished) return
        // Random.nextInt(1, 4) returns 1 to 3, so the next pig sound comes 1 to 3 after this one.
        if (elapsedTime > pigTimer) {
            val pigSound = randomizer.next(5) + 1
            controller.loadSound("pig" + pigSound + ".ogg")
            pigTimer = elapsedTime + Random.nextInt(1, 4)
        }
        pig.setVisible(true)
        pig.setDirection(actor.direction)
        pig.setWorldPosition(actor.worldPosition)
        // The pig sits 200 units ahead or behind the actor depending on direction2, and is
        // repositioned every frame.
        if (direction2 == 2) {
            pig.setWorldX(pig.worldX + 200)
        } else {
            pig.setWorldX(pig.worldX - 200)
        }
    }

    /**
     * Picked once, on first read in onStart, from either the idle spots or the play spots.
     */
    private val pigRoute: List<Int> by lazy {
        if (tickSource.nextBoolean()) {
            landscapeContext.idleSpots
        } else {
            landscapeContext.playSpots
        }
    }

    /**
     * Ignores its argument and loops "run" on the pig's own spine object.
     */
    private fun playRunAnimation(actor: SpineActor) {
        pig.spineObject.setAnimation(0, "run", true)
    }

    companion object
}
