/*
 * Walks a spine-animated actor toward a navigation node plus an offset, chosen according to the
 * move mode. execute checks the flags, resets the per-move state and sets the offset, then
 * startMove records startPos. startMove then either plays a turn or flip animation, whose
 * completion callback later calls playMoveAnimation, or sets the direction and plays the walk
 * animation at once. update runs every frame: it measures progress along the start-to-target line
 * in image space and finishes on arrival, or else pushes the actor's motion state toward the
 * target.
 */
package app.actor.command

import geom.Vector2
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import rs.core.info
import rs.core.severe
import rs.lib.mp.spine.SpineTrackEntry
import util.AnimationSpeed
import util.MathUtils
import village.ScriptSpineActor
import village.walk.ActorHelper
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.floor
import kotlin.math.sign

/**
 * The constructor's type becomes mode; the Vector2 constructor selects MOVE_OFFSET with a fixed
 * offset, which execute leaves untouched because only MOVE and MOVE_RANDOM_OFFSET overwrite
 * offset.
 */
open class MoveAction(val destination: Int, type: MoveMode) : ActorCommand() {
    enum class MoveMode {
        MOVE,
        MOVE_OFFSET,
        MOVE_RANDOM_OFFSET,
        MOVE_OFFSET_EXACT
    }

    constructor(destination: Int, offset: Vector2) : this(destination, MoveMode.MOVE_OFFSET) {
        this.offset = offset
    }

    var mode: MoveMode = type
        private set

    /**
     * When true, arrival does not finish the command until the current track entry completes;
     * execute rejects combining it with exact.
     */
    var waitCycle: Boolean = false
    /**
     * When true, startMove only swaps to the directional animation for the current track's angle,
     * and update skips the flip correction.
     */
    private var flipOnly: Boolean = false
    /**
     * Set on the first arrival with waitCycle; from then on update moves horizontally along the
     * facing instead of toward the target.
     */
    private var looped: Boolean = false
    /**
     * Track fraction at the last reported cycle crossing; only updated when crossedCycleBoundary
     * returns true.
     */
    private var lastFraction = 0f

    /**
     * Setting true forces MOVE_OFFSET_EXACT; setting false does not restore the earlier mode.
     */
    var exact = false
        set(value) {
            field = value
            if (value) {
                mode = MoveMode.MOVE_OFFSET_EXACT
            }
        }

    var offset = Vector2()
    protected var startPos = Vector2(0f)

    /** How far from the node, at most, MOVE_RANDOM_OFFSET ends the move. */
    var randomOffset: Float = 0.0f

    /**
     * Tries three animations in order: the angle-selected omnidirectional one through
     * playTransition (leaving ready false), then walk_normal or walk_flip by direction2, then the
     * base animation. err only collects diagnostics and is thrown if all three are missing.
     */
    private fun playMoveAnimation(d: Vector2) {
        val cmd = this.describe()
        val moveMode = actor.spineActor.baseName
        val renderer = actor.landscapeView.renderer
        val actorName = actor.landscapeActor.name
        val disposed = actor.spineActor.isDisposed
        val skeleton = actor.spineActor.spineObject.skelHash
        val handle = actor.spineActor.spineObject.handle
        val isLoaded = actor.spineActor.spineObject.isLoaded
        val useOmnidirectionalMovement = actor.spineActor.hasAnimation45()
        var animName: String = "${actor.spineActor.baseName}/default"
        var err = "\ncmd=" + cmd +
            "\nmoveMode=" + moveMode +
            "\nrenderer=" + renderer +
            "\nactor=" + actorName +
            "\ndisposed=" + disposed +
            "\nskeleton=" + skeleton +
            "\nhandle=" + handle +
            "\nisLoaded=" + isLoaded +
            "\nuseOmnidirectionalMovement=" + useOmnidirectionalMovement

        err = "$err\ntrying #1 animName=\"$animName\"..."

        if (actor.spineActor.hasAnimation45()) {
            val normalized = d.normalize()
            val isFront = normalized.data()[1] > -0.1f
            // radians to degrees
            val ang = acos(abs(normalized.data()[0])) * 57.29578f
            val directionWalkName = actor.selectAnimationForAngle(ang, isFront)
            animName = directionWalkName
            err = "$err\nomni movement. directionWalkName=${directionWalkName} animName=\"$animName\" ang=$ang isFront=$isFront"
        }

        if (actor.spineObject.state.hasAnimation(animName)) {
            val cur = actor.spineActor.currentAnimations[0]
            // checkNotNull throws if no track entry comes back; the lambda only logs when no
            // transition exists.
            val trackEntry = checkNotNull(actor.playTransition(
                cur,
                animName,
                true
            ) { warnIfNoTransition(this, animName, it) })
            actor.spineActor.applyTurnTrackTime(animName, trackEntry)
            actor.ready = false
            return
        }
        err = "$err\nfailed with animName=\"$animName\""

        animName = if (actor.direction2 == 1) "walk_normal" else "walk_flip"
        err = "$err\ntrying #2 animName=\"$animName\"..."
        if (actor.spineObject.state.hasAnimation(animName)) {
            actor.trackQueue.setAnimation(0, ActorTrackData(animName))
            actor.ready = true
            return
        }
        err = "$err\nfailed with animName=\"$animName\""

        animName = actor.spineActor.baseAnimation
        err = "$err\ntrying #3 animName=\"$animName\"..."
        if (!actor.spineObject.state.hasAnimation(animName)) {
            err = "$err\nfailed with animName=\"$animName\""
            error("${actor.landscapeActor.name}.setState() Can't find animation to move$err")
        }
        actor.trackQueue.setAnimation(0, ActorTrackData(animName))
        actor.ready = true
    }

    /**
     * Reports crossing into a new cycle or past its half. Example: trackTime/trackDuration = 2.6
     * gives cycle 2 and currentFraction 0.6. A lastFraction of 2.3 gives prev 0.3, which crosses
     * 0.5; a lastFraction of 1.9 gives prev -0.1, which crosses 0. Either returns true and stores
     * 2.6.
     */
    private fun crossedCycleBoundary(entry: SpineTrackEntry): Boolean {
        val fraction = entry.trackTime / entry.trackDuration
        val currentCycle = floor(fraction.toDouble()).toFloat()
        val currentFraction = fraction - currentCycle
        val prevFraction = lastFraction - currentCycle

        if ((prevFraction < 0 && currentFraction >= 0) ||
            (prevFraction < 0.5f && currentFraction >= 0.5f)
        ) {
            lastFraction = fraction
            return true
        }
        return false
    }

    /**
     * Same node-plus-offset formula that startMove uses for its destination.
     */
    fun targetPosition(s: ScriptSpineActor): Vector2 = s.navigation.getNode(destination).position.add(offset)

    override fun describe(): String {
        var arg = "dst=$destination, $mode"
        if (mode == MoveMode.MOVE_OFFSET || mode == MoveMode.MOVE_OFFSET_EXACT) arg += ", offset=$offset"
        if (exact) arg += ", exact"
        if (waitCycle) arg += ", waitCycle"
        return "move($arg)"
    }

    override fun update(dt: Float) {
        val state = actor.spineObject.state
        val current = state.getCurrent(0)
        // Without an animation on track 0 there is nothing to drive the move, so the command ends.
        if (current == null) {
            finish()
            return
        }

        // Forced commands end at the first cycle or half-cycle boundary, wherever the actor is.
        if (isForced() && crossedCycleBoundary(current)) {
            finish()
            return
        }

        val s = actor.actorPosition
        val target = targetPosition(actor)
        val dir = actor.toImageSpace(target).subtract(actor.toImageSpace(startPos))
        val actualDir = actor.toImageSpace(s).subtract(actor.toImageSpace(startPos))
        val dL = Math.sqrt((dir.data()[0] * dir.data()[0] + dir.data()[1] * dir.data()[1]).toDouble()).toFloat()
        val lL = dir.divide(dL)
        // x projects the actual displacement onto the unit start-to-target direction. Example:
        // dir=(10,0) and actualDir=(7,3) give dL=10 and x=7, which is 70% of the way.
        val x = lL.data()[0] * actualDir.data()[0] + lL.data()[1] * actualDir.data()[1]

        // Only with INERTIA and a queued non-exact MoveAction is arrival declared speedFactor
        // units early; otherwise the threshold is the full distance.
        val nextEndpointOffset = (actor.commands.firstOrNull { it is MoveAction } as? MoveAction).let {
            if (actor.motionState.inertiaMode != SpineActor.InertiaMode.INERTIA ||
                it == null ||
                it.mode == MoveMode.MOVE_OFFSET_EXACT
            ) 0.0f
            else actor.spineActor.speedFactor
        }

        // Arrived when x reaches dL minus that offset (dL 10 and offset 2 need x≥8), or when start
        // and target coincide; the 1e-6 floor avoids dividing by zero.
        if (x / Math.max(
                dL - nextEndpointOffset,
                1e-6f
            ) >= 1 || dL < 1e-6f
        ) {
            // Turning looping off and wrapping trackTime into the current cycle makes isComplete
            // fire at the end of this cycle.
            if (waitCycle && !looped) {
                looped = true
                current.loop = false
                current.trackTime = current.trackTime % current.trackDuration
            }
            if (!waitCycle || current.isComplete) {
                actor.motionState.constrainToBounds(dt)
                // Exact moves snap to the target and drop all velocity, so inertia cannot carry
                // the actor past it.
                if (mode == MoveMode.MOVE_OFFSET_EXACT) {
                    actor.landscapeActor.worldPositionXZ = target
                    val velocity = actor.motionState.velocity
                    velocity.values()[0] = 0f
                    velocity.values()[1] = 0f
                    velocity.values()[2] = 0f
                }
                actor.onTurn(destination)
                finish()
                return
            }
        }

        // After looping, motion is purely horizontal along the facing; otherwise it is the
        // world-space unit vector toward the target.
        val direction = if (looped) {
            Vector2(MathUtils.directionSign(actor.spineActor.direction).toFloat(), 0f)
        } else {
            target.subtract(s).normalize()
        }

        // Forward speed along direction plus the perpendicular (-y,x) scaled by facingAngle, with
        // the sign set by direction2.
        val newVel = direction.scale(actor.spineActor.currentSpeed).add(
            Vector2(-direction.data()[1], direction.data()[0]).scale(actor.facingAngle * MathUtils.directionSign(actor.direction2))
        )

        // For an ActorHelper that is not ready and plays a movement animation, a step whose screen
        // x sign disagrees with the facing gets its x negated, and its y zeroed when the track
        // angle is under 45.
        val helper = this.actor as? ActorHelper
        if (helper != null &&
            !flipOnly &&
            !helper.isReady &&
            current.animationName in helper.movementAnimationNames
        ) {
            val position = helper.actorPosition
            val needToFlip = MathUtils.directionSign(helper.spineActor.direction) !=
                    sign(helper.getOffsetBetween(
                        position,
                        position.add(newVel)
                    ).data()[0]).toInt()

            if (needToFlip) {
                newVel.data()[0] = -newVel.data()[0]
                if (abs(helper.getAngleByTrack(current)) < 45) {
                    newVel.data()[1] = 0f
                }
            }
        }
        actor.motionState.applyForce(newVel, actor.motionState.scale, dt)
        actor.motionState.constrainToBounds(dt)
    }

    override fun execute() {
        // Both flags change the arrival handling in update, so they are rejected together.
        require(!(waitCycle && exact)) { "waitForCycleEnd and isExact are mutually exclusive" }
        val actor = actor.spineActor
        require(actor.isSpawned()) { "Actor ${actor.name} is not spawned" }
        // Reset so crossedCycleBoundary starts fresh for each execution.
        lastFraction = Float.MIN_VALUE
        when (mode) {
            MoveMode.MOVE -> {
                this.actor.isInterrupted = false
                offset = Vector2()
            }
            MoveMode.MOVE_RANDOM_OFFSET -> {
                this.actor.isInterrupted = false
                offset = Vector2.random(randomOffset)
            }
            else -> {}
        }
        // A false result means the move needed a flip while interrupted, so the command ends
        // without moving.
        if (!startMove(destination)) {
            finish()
        }
    }

    /**
     * Returns false only when the actor is interrupted and the target lies opposite direction2;
     * otherwise it starts some animation and returns true.
     */
    protected open fun startMove(i: Int): Boolean {
        actor.landscapeActor.setVisible(true)
        startPos = actor.actorPosition
        val dst = actor.navigation.getNode(i).position.add(offset)

        val delta = actor.getOffsetBetween(startPos, dst)
        val lookDirection = delta.normalize()

        val isFront = lookDirection.data()[1] > -0.1f

        if (flipOnly) {
            val track = actor.spineActor.currentTrack
            val newAnimation = actor.selectAnimationForAngle(actor.getAngleByTrack(track).toFloat(), isFront)

            val trackEntry = checkNotNull(actor.trackQueue.setAnimation(0, ActorTrackData(newAnimation)))
            actor.spineActor.applyTurnTrackTime(newAnimation, trackEntry)
            return true
        }

        val targetDirection = MathUtils.directionOf(delta.data()[0])

        val isFlip = targetDirection != actor.direction2
        if (this.actor.isInterrupted && isFlip) {
            return false
        }

        // With turn animations, the first plays through playTransition, a second one is queued if
        // present, and onTurnComplete fires when the last entry completes. A missing turn
        // animation, or null turnAnimations, falls through to onTransition.
        if (actor.spineActor.hasTurnAnimation() && isFlip) {
            // radians to degrees
            val ang = acos(abs(lookDirection.data()[0])) * 57.29578f
            val newAnimation = actor.selectAnimationForAngle(ang, isFront)
            val turnAnimations = actor.getTurnAnimations(actor.spineActor.currentAnimations[0], newAnimation)
            if (turnAnimations != null) {
                val hasTurn = actor.spineObject.state.hasAnimation(turnAnimations[0])
                if (hasTurn) {
                    var trackEntry = actor.playTransition(
                        actor.spineActor.currentAnimations[0],
                        turnAnimations[0],
                        false
                    )
                    if (turnAnimations.size > 1) {
                        trackEntry = actor.trackQueue.setAnimation(0, ActorTrackData(turnAnimations[1], false, true))
                    }
                    trackEntry?.runOnComplete { onTurnComplete(this, turnAnimations, delta) }
                    return true
                }
                if (this.actor.isDebugEnabled || actor.spineActor.isDebugTracks) {
                    info("=== WARNING: ${this.actor.landscapeActor.name}: no full flip animation found from: \"${actor.spineActor.currentAnimations[0]}\" to \"$newAnimation\". Animation can look weird")
                }
            }

            this.actor.onTransition(isFront, newAnimation) { onFlipComplete(this, delta) }
        } else {
            // No flip, or no turn animations: the direction is set now, before the walk animation
            // plays.
            this.actor.direction2 = targetDirection
            playMoveAnimation(delta)
        }
        return true
    }

    private fun onFlipComplete(action: MoveAction, delta: Vector2) {
        action.playMoveAnimation(delta)
    }

    /**
     * Turn animations leave direction2 as it was, so it is flipped here. The base "/turn"
     * animation also seeds horizontal velocity from walkSpeed, further scaled by the animation
     * speed when baseName is "walk".
     */
    private fun onTurnComplete(action: MoveAction, turnAnimations: Array<String>, delta: Vector2) {
        action.actor.direction2 = MathUtils.flipDirection(action.actor.direction2)
        if (turnAnimations[0] == "${action.actor.spineActor.baseName}/turn") {
            action.actor.motionState.velocity.values()[0] = action.actor.walkSpeed * MathUtils.directionSign(action.actor.direction2) / action.actor.motionState.scale
            if (action.actor.spineActor.baseName == "walk") {
                action.actor.motionState.velocity.values()[0] *= action.actor.spineActor.walkSpeed * AnimationSpeed.factor()
            }
        }
        action.playMoveAnimation(delta)
    }

    /**
     * Logs only when no transition exists and both the current and the new animation share the
     * baseName prefix.
     */
    private fun warnIfNoTransition(action: MoveAction, animName: String, hasTransition: Boolean) {
        if (!hasTransition &&
            action.actor.spineActor.currentAnimations[0].startsWith("${action.actor.spineActor.baseName}/") &&
            animName.startsWith("${action.actor.spineActor.baseName}/")
        ) {
            severe("=== ${action.actor.landscapeActor.name}: no transition from : \"${action.actor.spineActor.currentAnimations[0]}\" to \"$animName\". Animation can look weird")
        }
    }
}
