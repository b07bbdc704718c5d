/*
 * Moves a spine actor over the landscape from a velocity it keeps between frames, which every move
 * method reads and rewrites. moveTo eases that velocity towards a target and moves the actor by
 * it, and applyImpulse adds a displacement per frame to it. moveWithForce builds the velocity from
 * a force according to the inertia mode, holds y at a limit, then projects the step into image
 * space and scales its length by turn, depth and speed before mapping it back to world x and z.
 * constrainToBounds, when enabled, eases z back towards a cap inside a region framed by navigation
 * nodes.
 */
package village

import landscape.spine.SpineActor
import geom.Transform
import geom.Vector2
import geom.WorldConfig
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.sqrt
import rs.lib.mp.spine.SpineObject

internal class MovementController(private val script: ScriptSpineActor) {
  /**
   * Both getters read through the script on each access, so they follow whatever spine object and
   * actor it holds at the time.
   */
  private val spine: SpineObject get() = script.spineObject
  private val actor: SpineActor get() = script.spineActor

  /**
   * The JvmName annotations rename the property accessors, so the explicit getVelocity and
   * setVelocity below don't clash with them on the JVM.
   */
  @get:JvmName("currentVelocity") @set:JvmName("changeVelocity")
  var velocity = Transform(0f)
  fun getVelocity(): Transform = velocity
  fun setVelocity(velocity: Transform) {
    this.velocity = velocity
  }
  var inertia = 2f
  var groundSnap = true
  /** Whether the actor stops by itself once nothing drives it; a glide (skiing) turns it off. */
  private var autoStop = true
  fun setAutoStop(autoStop: Boolean) {
    this.autoStop = autoStop
  }
  @get:JvmName("currentInertiaMode") @set:JvmName("changeInertiaMode")
  var inertiaMode = SpineActor.InertiaMode.NO_INERTIA
  fun getInertiaMode(): SpineActor.InertiaMode = inertiaMode
  fun setInertiaMode(mode: SpineActor.InertiaMode) {
    inertiaMode = mode
  }
  /**
   * Added once to the y push of the next moveWithForce with groundSnap on, then zeroed.
   */
  private var pendingLift = 0f
  /** How fast the velocity eases towards a target, per second. */
  private var rate = 6f
  fun getRate(): Float = rate
  fun setRate(rate: Float) {
    this.rate = rate
  }
  /** The speed factor of forces applied while walking. */
  var scale = 1f

  /** False while a scene takes the actor past the house's front: [constrainToBounds] holds it no more. */
  var enabled = true

  /** Eases the velocity towards the target (x and z) at the rate, then moves by it. */
  fun moveTo(target: Vector2, rate: Float, dt: Float) {
    moveTo(Transform(target.values[0], velocity.values[1], target.values[1]), rate, dt)
  }

  fun moveTo(target: Transform, rate: Float, dt: Float) {
    // Frame-rate independent easing: with rate 6 and dt 0.1, k = 1 - e^-0.6 ≈ 0.45, so x and z
    // velocity close about 45% of the gap to the target; y velocity is left as it is.
    val k = 1f - exp(-rate * dt)
    val v = velocity.values
    v[0] += (target.values[0] - v[0]) * k
    v[2] += (target.values[2] - v[2]) * k
    actor.worldX = actor.worldX + v[0] * dt
    actor.worldZ = actor.worldZ + v[2] * dt
  }


  fun applyImpulse(delta: Vector2, dt: Float) {
    // Dividing by dt turns a displacement for this frame into a velocity; the vector's second
    // value feeds z.
    velocity.elements()[0] += delta.values()[0] / dt
    velocity.elements()[2] += delta.values()[1] / dt
  }

  fun constrainToBounds(dt: Float) {
    if (!enabled) return
    val nav = script.navigation
    // Does nothing unless the navigation reports nodes 9, 3 and 15.
    if (!nav.hasNodes(listOf(9, 3, 15))) return
    val l = nav.getNode(9).position
    val r = nav.getNode(3).position
    val d = nav.getNode(15).position

    // The hold only acts inside a box: x more than 5 past node 9, x short of node 3, and z below
    // the midpoint of the second coordinates of nodes 15 and 9.
    if (actor.worldX <= l.values()[0] + 5) return
    if (actor.worldX >= r.values()[0]) return
    if (actor.worldZ >= (d.values()[1] + l.values()[1]) / 2) return

    // Above the cap the z velocity is dropped and the excess decays: 10 units over the cap at dt
    // 0.1 leave 10 * e^-1 ≈ 3.7.
    val cap = NewYearLandscape.BOUNDARY.worldZ() - 1
    if (actor.worldZ <= cap) return
    velocity.elements()[2] = 0f
    actor.worldZ = (actor.worldZ - cap) * exp(-10 * dt) + cap
  }

  fun applyForce(force: Vector2, speedFactor: Float, dt: Float) {
    moveWithForce(Transform(force.values()[0], 0f, force.values()[1]), speedFactor, dt)
  }

  fun moveWithForce(force: Transform, speedFactor: Float, dt: Float) {
    check(force.isValid())
    // Clamping to 0.1 s keeps one long frame from moving the actor further than a tenth of a
    // second's worth.
    val intervalSec = min(dt, .1f)

    val position = script.actorPosition

    // With groundSnap, a y push of 200 plus any pending lift joins the force each frame, keeping
    // the actor pressed against the y limit below.
    var lift = Transform(0f, if (groundSnap) 200f + pendingLift else 0f, 0f)
    pendingLift = 0f

    check(position.isFinite())
    val absForce = Transform(
      force.elements()[0] + lift.elements()[0],
      force.elements()[1] + lift.elements()[1],
      force.elements()[2] + lift.elements()[2]
    )
    // INERTIA: velocity += (force - 0.9 * speedFactor * velocity) * interval, a drag; with
    // speedFactor 1, no force, x velocity 100 and interval 0.1, x falls to 100 - 9 = 91.
    // NO_INERTIA: velocity is half the force, with no memory.
    when (inertiaMode) {
      SpineActor.InertiaMode.INERTIA -> {
        val inertiaForce = velocity.elements().let { Transform(it[0] * speedFactor, it[1] * speedFactor, it[2] * speedFactor) }
        val inertiaFactor = .9f
        val inertiaLoss = inertiaForce.elements().let { Transform(it[0] * inertiaFactor, it[1] * inertiaFactor, it[2] * inertiaFactor) }
        val instantForce = Transform(
          absForce.elements()[0] - inertiaLoss.elements()[0],
          absForce.elements()[1] - inertiaLoss.elements()[1],
          absForce.elements()[2] - inertiaLoss.elements()[2]
        )

        velocity.elements().let {
          val v = instantForce.elements().let { arr -> Transform(arr[0] * intervalSec, arr[1] * intervalSec, arr[2] * intervalSec) }
          velocity = Transform(it[0] + v.elements()[0], it[1] + v.elements()[1], it[2] + v.elements()[2])
        }
      }

      SpineActor.InertiaMode.NO_INERTIA -> {
        velocity = Transform(absForce.elements()[0] * 0.5f, absForce.elements()[1] * 0.5f, absForce.elements()[2] * 0.5f)
      }
    }

    check(velocity.isValid())

    if (actor.turnDistance > 1.0001f) {
      Vector2(velocity.elements()[0], velocity.elements()[2])
        .divideScalar(actor.turnDistance).let {
          // Without inertia the velocity is made anew each frame and kept at the step's size. With
          // inertia it carries over whole (divided each frame it would wear down to nothing) and
          // only the step below is divided.
          if (inertiaMode == SpineActor.InertiaMode.NO_INERTIA) { velocity.elements()[0] = it.values()[0]; velocity.elements()[2] = it.values()[1] }
        }

      check(velocity.isValid())
    }

    if (groundSnap) {
      // The y limit is the negated getBrightnessAt value at the actor's position; on reaching it y
      // is clamped and y velocity zeroed, so the constant push never builds up.
      val maxY = -script.getBrightnessAt(script.actorPosition)

      actor.worldY = actor.worldY + velocity.elements()[1] * intervalSec

      // Boundary collision
      if (actor.worldY >= maxY) {
        actor.worldY = maxY
        velocity.elements()[1] = 0f
        velocity.elements()[1] = 0f
      }

      check(!actor.worldY.run { isInfinite() || isNaN() })
    }

    // The horizontal step is skipped when position x exceeds 10000 or its second coordinate is
    // under 1e-6, or below when horizontal speed is near zero.
    if (position.values()[0] > 10000 || position.values()[1] < 1e-6f) return

    var direction = Vector2(velocity.elements()[0], velocity.elements()[2])
    if (direction.squareLength() <= 1e-6f) return

    var nextPos = position.add(
      Vector2(velocity.elements()[0], velocity.elements()[2]).scale(
        intervalSec
      )
    )

    // Only the image-space direction of the world step is kept; its length comes from maxDistance,
    // and a step that projects to almost nothing stops here.
    var nextPosImg = script.toImageSpace(position)
    check(nextPosImg.isFinite())

    nextPos = script.toImageSpace(nextPos)
    check(nextPos.isFinite())

    direction = nextPos.sub(nextPosImg)
    if (direction.squareLength() <= 1e-6f) return

    direction.normalize()
    check(direction.isFinite())

    // Turn Factor
    val turnAngle: Float
    val turnAngleMax: Float
    // BY_DIRECTION: acos(|dx|) * 2 over π gives 0 for a purely horizontal direction and 1 for a
    // purely vertical one. BY_ANIMATION uses the track-0 angle over 90, and checkNotNull throws if
    // track 0 has no current entry.
    when (actor.turnMode) {
      SpineActor.TurnMode.BY_DIRECTION -> {
        turnAngle = acos(abs(direction.values()[0])) * 2
        turnAngleMax = PI.toFloat()
      }

      SpineActor.TurnMode.BY_ANIMATION -> {
        val track = checkNotNull(spine.state.getCurrent(0))
        turnAngle = abs(script.getAngleByTrack(track))
        turnAngleMax = 90f
      }
    }

    val turnFactor = turnAngle / turnAngleMax
    check(!turnFactor.run { isInfinite() || isNaN() })
    // The distance blends from stopDistance to sideDistance by smoothStep of the factor over 0 to
    // .5, then towards diagonalDistance by smoothStep over .5 to 1.
    val stopDistance = actor.stopDistance + (
      actor.sideDistance - actor.stopDistance
      ) * WorldConfig.smoothStep(turnFactor, 0f, .5f)

    val turnFactorFull = WorldConfig.smoothStep(turnFactor, .5f, 1f)
    // Scaled by the landscape unit scale at the position's depth, the horizontal speed and the
    // script's unitScale; under INERTIA the turnDistance division happens here, as the velocity
    // was left whole.
    val maxDistance =
      (
        stopDistance + (actor.diagonalDistance - stopDistance) * turnFactorFull
        ) *
        script.landscapeView.unitScale.valueAt(position.values()[1]) *
        sqrt(Vector2(velocity.elements()[0], velocity.elements()[2]).squareLength()) * script.unitScale /
        (if (inertiaMode == SpineActor.InertiaMode.INERTIA) actor.turnDistance else 1f)

    check(!maxDistance.run { isInfinite() || isNaN() })
    // The image-space step is intervalSec * maxDistance long along the direction.
    nextPos = nextPosImg.add(
      direction
        .scale(intervalSec)
        .scale(maxDistance)
    )
    check(nextPos.isFinite())

    val worldPos = script.toWorldSpace(nextPos)
    check(worldPos.isValid())

    // Back in world space, x and z plus worldOffset become the actor's new x and z.
    nextPos = Vector2(worldPos.elements()[0], worldPos.elements()[2])
      .add(script.worldOffset)
    check(nextPos.isFinite())
    actor.worldX = nextPos.values()[0]
    actor.worldZ = nextPos.values()[1]
    check(!actor.worldX.run { isInfinite() || isNaN() })
    check(!actor.worldZ.run { isInfinite() || isNaN() })
  }
}
