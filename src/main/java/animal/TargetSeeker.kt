/*
 * Picks an intermediate stop toward a target: a point ahead in the actor's facing direction with z
 * interpolated along the line to the target, or null when the target is within 250 or the step
 * would overshoot it.
 */
package animal

import math.MathUtils
import rs.lib.mp.gl.actor.Actor
import village.ScriptSpineActor
import village.Target
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random

/**
 * Picks a random intermediate stop on the way to a target.
 */
class TargetSeeker(private val script: ScriptSpineActor) {

    val actor: Actor get() = script.actor

    private var speed = 0.1f

    fun findTarget(target: Target): Target? {
        if (speed == 0f) return null
        val actorX = actor.worldX
        val actorZ = actor.worldZ
        val targetX = target.xFromNav((actor.script as ScriptSpineActor).navigation, actor.direction)
        val targetZ = target.resolveZ(actor.script as ScriptSpineActor)
        val ahead = targetX - actorX
        if (abs(ahead) < 250f) return null
        // With speed 0.1, realSpeed is 200/0.1=2000, so deltaDistance lies in [50, 2000); speeds
        // at or below 0.01 use 1000.
        val realSpeed = if (speed > 0.01) 200f / speed else 1000f
        val deltaDistance = 50f + max(0f, realSpeed - 50f) * Random.nextFloat()
        val deltaAhead = deltaDistance * MathUtils.directionSign(actor.direction)
        if (deltaDistance > abs(ahead)) return null
        val x = actorX + deltaAhead
        // Interpolate z along the line from the actor to the target
        val z = if (actorZ != targetZ) actorZ + (x - actorX) * (targetZ - actorZ) / ahead else actorZ
        val seekTarget = Target(x, z)
        seekTarget.enabled = true
        seekTarget.fixed = true

        return seekTarget
    }
}
