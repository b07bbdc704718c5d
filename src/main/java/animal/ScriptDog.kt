/*
 * Drives a scripted animal actor through the village, building each movement as a queue of mode
 * switches (run or walk), GoCommands and callbacks on its command queue. Entry starts in
 * enterScreen, which hands off to moveIntoViewport on the bench level when direction2 is 1, and
 * otherwise ends with a forward walk step. Leaving goes through ExitScript, walkPastViewport or a
 * timed level change in walkToLevelInDirection. direction2, the actor's world position and the
 * animal's armatureScript are shared by all of these routines. The animation hooks at the end
 * choose walk/run transition clips, turn clips and blend times.
 */
package animal

import app.actor.command.ActorCommand
import app.actor.command.GoCommand
import app.actor.command.GoneCommand
import app.actor.command.SetMode
import app.arena.Level
import app.cat.CatScript
import geom.Transform
import geom.Vector2
import landscape.spine.ActorTrackData
import lines.LineUtils
import math.MathUtils
import village.ActivityOutcome
import village.Target
import village.ScriptSpineActor
import village.level.BenchLevel
import village.level.VillageLevel
import kotlin.math.abs
import kotlin.random.Random

/**
 * Subclasses can narrow level changes through canTransition and supply idle clips through
 * idleActivityNames.
 */
abstract class ScriptDog(id: String) : ScriptSpineActor(id) {
    /**
     * Casts spineActor on every read, so an actor that is not an Animal throws ClassCastException
     * here.
     */
    val animal: Animal
        get() = spineActor as Animal

    /** The clips the animal plays when it idles. */
    open val idleActivityNames: Set<String>
        get() = emptySet()

    fun getLevel(): VillageLevel {
        return animal.currentLevel
    }
    fun getCurrentLevelId(): Level.LevelId {
        return animal.level
    }
    /**
     * Inserts a bridging clip only between walk and run, accepting both the "0" and "default"
     * variants; for example cur "walk/0" and next "run/default" gives ["run/walk_run"]; every
     * other pair is left to super.
     */
    override fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        return when (cur) {
            "walk/0", "walk/default" -> {
                if (next == "run/default" || next == "run/0") arrayOf("run/walk_run") else super.getTransitionAnimations(cur, next)
            }
            "run/0", "run/default" -> {
                if (next == "walk/0" || next == "walk/default") arrayOf("run/run_walk") else super.getTransitionAnimations(cur, next)
            }
            else -> super.getTransitionAnimations(cur, next)
        }
    }
    /**
     * Filter used by findReachableLevels; by default every adjacent level is allowed.
     */
    open fun canTransition(from: Level.LevelId, to: Level.LevelId): Boolean {
        return true
    }
    /**
     * Both targets are computed from the position at call time and share one depth; for example,
     * worldX 500, facing sign +1 and worldZ 1000 give a run to (600, 1025), then a walk to (900,
     * 1025) that stops.
     */
    protected fun walkPastViewport() {
        val targetZ = spineActor.worldZ + 25f
        enqueueCommand(SetMode("run"))
        enqueueCommand(
            GoCommand(
            Vector2(
                spineActor.worldX + MathUtils.directionSign(spineActor.direction).toFloat() * 100f,
                targetZ
            )
        ).also {
            it.setWaitCycle(true)
        })
        enqueueCommand(SetMode("walk"))
        enqueueCommand(GoCommand(
            Vector2(
                spineActor.worldX + MathUtils.directionSign(spineActor.direction).toFloat() * 400f,
                targetZ
            )
        ).also {
            it.setWaitCycle(true)
            it.setStop(true)
        })
    }
    fun playPose(pose: AnimalPose) {
        val cmd = animal.getPoseAnimation(pose)
        enqueueCommand(cmd)
    }
    /**
     * armatureScript points at the child script while it is added; the closure passed to addScript
     * resets it to null.
     */
    protected fun playScript(script: ScriptSpineActor) {
        animal.armatureScript = script
        addScript(script) {
            animal.armatureScript = null
        }
    }
    /**
     * Works in BenchLevel's range: targetX lies 450 units inside maxRangeValue, and exitX is
     * maxRangeValue itself; depths 1150 and 1400 are the two ends of the approach.
     */
    private fun moveIntoViewport() {
        val range = BenchLevel
        val targetX = range.maxRangeValue - 450f
        val exitX = range.maxRangeValue
        // The actor enters from the side opposite the one it faces.
        val vDirection = MathUtils.flipDirection(direction2)
        val onScreenX = spineActor.getOffViewportWorldX(vDirection, 1150f)
        // Nothing is queued or moved when the viewport edge at depth 1150 is already at or inside
        // targetX.
        if (onScreenX > targetX) {
            enqueueCommand(SetMode("run"))
            val offScreenX = spineActor.getOffViewportWorldX(vDirection, 1400f)
            if (offScreenX < exitX) {
                // The actor is placed at the point returned by intersect (first as x, second as
                // z); a null result throws.
                val s = LineUtils.intersect(1150f, targetX, exitX, 1400f, onScreenX, offScreenX)
                    ?: throw IllegalStateException("these lines must intersect")
                val x = s.first
                val z = s.second
                spineActor.setWorldX(x)
                spineActor.setWorldZ(z)
            } else {
                // When the edge at depth 1400 is past exitX, the actor starts off screen at depth
                // 1400 and first runs to exitX.
                spineActor.setWorldX(spineActor.getOffViewportWorldX(vDirection, 1400f))
                spineActor.setWorldZ(1400f)
                enqueueCommand(GoCommand(
                    Vector2(
                    exitX,
                    1400f
                )
                ))
            }
            // Both branches finish by running to (targetX, 1150) and then switching back to walk.
            enqueueCommand(GoCommand(
                Vector2(
                targetX,
                1150f
            )
            ))
            enqueueCommand(SetMode("walk"))
        }
    }
    /**
     * Waits levelTransitionTime, plus 30,000 ms when the direction changes; for example, 5000 ms
     * with old 1 and new 2 waits 35,000 ms. In both branches the direction applied is the flip of
     * newDirection, because flip(old) equals flip(new) when they match.
     */
    fun walkToLevelInDirection(nextLevelId: Level.LevelId, newDirection: Int, callback: (() -> Unit)?) {
        var locationDurationMs = animal.levelTransitionTime(nextLevelId)
        val oldDirection = animal.getDirection()
        var vDirection = MathUtils.flipDirection(oldDirection)
        if (newDirection != oldDirection) {
            locationDurationMs += 30_000L
            vDirection = MathUtils.flipDirection(newDirection)
        }
        waitThen(locationDurationMs) {
            animal.setDirection(vDirection)
            animal.level = nextLevelId
            // Places the actor at the off-viewport edge on the side opposite its new facing, so it
            // enters from outside.
            animal.setWorldX(animal.getOffViewportWorldX(MathUtils.flipDirection(vDirection)))
            callback?.invoke()
        }
    }
    /**
     * Maps each exit direction to a layer target ahead of the actor. Targets behind it by facing
     * sign are skipped, and dx of 0 is kept. A later target with the same direction overwrites an
     * earlier one.
     */
    private fun findReachableLevels(): MutableMap<Int, Target> {
        val result = mutableMapOf<Int, Target>()
        val level = getLevel()
        for (t in level.getLayers()) {
            val dx = Target.positionOf(this, t) - spineActor.getWorldX()
            if (MathUtils.directionSign(spineActor.direction) * dx < 0.0f) {
                continue
            }
            for (slot in t.slots) {
                val vDirection = slot.value
                if (MathUtils.isValidDirection(vDirection)) {
                    if (slot.matches(animal.getDirection())) {
                        // A matching slot with no adjacent level in the village map is treated as
                        // a broken map and throws.
                        val nextLevel = level.villageMap.getAdjacentLevelId(getCurrentLevelId(), vDirection)
                                ?: throw IllegalStateException("level not found, levelId=${getCurrentLevelId()}, vDirection=$vDirection")
                        if (!canTransition(getCurrentLevelId(), nextLevel)) {
                            continue
                        }
                        result.put(vDirection, t)
                    }
                }
            }
        }
        return result
    }
    /**
     * Keeps the current direction, so no 30,000 ms turn delay is added.
     */
    fun addWalkOffscreen(nextLevelId: Level.LevelId, callback: (() -> Unit)? = null) {
        walkToLevelInDirection(nextLevelId, animal.getDirection(), callback)
    }
    /**
     * Acts only when worldZ is strictly within 20 of the ground's max z; for example, with max
     * 1000, a depth of 985 qualifies but 980 does not.
     */
    protected fun exitIfAtEdge() {
        val m = landscapeContext.getVillage().getGround().getMaxZ()
        if (spineActor.worldZ > m - 20f && spineActor.worldZ < m + 20f) {
            animal.armatureScript?.finish()
            // The active armature script is finished and the current command is started before the
            // run-off commands are queued behind it.
            commandQueue.ensureCurrentStarted()
            if (this is CatScript) {
                animal.pose = AnimalPose.STAND
            }
            walkPastViewport()
        }
    }
    /**
     * Chooses uniformly among directions, not among layers; returns null when no direction is
     * reachable.
     */
    fun pickReachableLevel(): Target? {
        val reachable = findReachableLevels()
        if (reachable.isEmpty()) return null
        val next = Random.nextInt(reachable.size)
        val key = reachable.keys.elementAt(next)
        return reachable.getValue(key)
    }
    /**
     * Command that turns the actor toward a target direction by playing a turn clip, then sets
     * velocity for the new facing.
     */
    inner class TurnScript(private val targetDirection: Int) : ActorCommand() {
        private val myLabel = "turn(${MathUtils.directionName(targetDirection)})"
        private var turnInPlace = false
        init {
            // Only directions 1 and 2 are accepted; any other value throws
            // IllegalArgumentException at construction.
            require(targetDirection in listOf(1, 2))
        }
        override fun describe(): String {
            return myLabel
        }
        private fun getAnimationSuffix(): String {
            return if (turnInPlace) "turn_in_place" else "turn"
        }
        /**
         * Each frame eases motionState toward a zero transform at rate 4. Once the clip on track 0
         * completes, direction2 is flipped, which lands on targetDirection when direction2 held
         * the other allowed value. Velocity is zeroed, then x is set to walkSpeed times facing
         * sign over scale, scaled again by the actor's walkSpeed in walk mode.
         */
        override fun update(dt: Float) {
            val targetLoc = Transform(0f)
            motionState.moveTo(targetLoc, 4f, dt)
            // A missing entry on track 0 throws, so execute must have set a clip first.
            val trackEntry = spineActor.getTrackEntries()[0] ?: throw IllegalStateException("Required value was null.")
            if (trackEntry.isComplete()) {
                direction2 = MathUtils.flipDirection(direction2)
                motionState.velocity.values()[0] = 0f
                motionState.velocity.values()[1] = 0f
                motionState.velocity.values()[2] = 0f
                motionState.velocity.values()[0] =
                    walkSpeed * MathUtils.directionSign(direction2).toFloat() / motionState.scale
                if (spineActor.baseName == "walk") {
                    motionState.velocity.values()[0] *= spineActor.walkSpeed
                }
                finish()
            }
        }
        override fun execute() {
            spineActor.isVisible = true
            // Already facing the target: the command completes without animating.
            if (targetDirection == direction2) {
                finish()
                return
            }
            var animationName = spineActor.baseName + "/" + getAnimationSuffix()
            // The current mode has no turn clip: the turn is made walking.
            if (!spineObject.getState().hasAnimation(animationName)) {
                startWalking()
                // The name is rebuilt because startWalking can change baseName.
                animationName = spineActor.baseName + "/" + getAnimationSuffix()
            }
            getTrackQueue().setAnimation(0, ActorTrackData(
                animationName, false
            ))
        }
        fun setTurnInPlace(turnInPlace: Boolean) {
            this.turnInPlace = turnInPlace
        }
    }

    /**
     * Script that walks the actor out of the level and ends with GoneCommand. The bench level with
     * direction2 of 2 takes its own route.
     */
    inner class ExitScript : ScriptSpineActor("exit") {
        override fun enterExit() {
            if (direction2 != 2 || getCurrentLevelId() != VillageLevel.LevelType.BENCH) {
                // Runs later, so position and walkRange are read when the callback fires.
                // walkTargetX is walkRange's min for direction 1, max otherwise.
                enqueueCallback { h: ScriptSpineActor ->
                    val side = MathUtils.directionSign(direction2)
                    val sideValue = direction2
                    val levelRange = getLevel().walkRange
                    val walkTargetX = if (sideValue == 1) levelRange.getMin() else levelRange.getMax()
                    var offScreenX = spineActor.getOffViewportWorldX(direction2)
                    val startX = spineActor.getWorldX()
                    val z = spineActor.getWorldZ()
                    // When the off-screen point lies beyond walkTargetX in the facing direction,
                    // the actor first goes to walkTargetX if it is still ahead, then runs. For
                    // example, with sign +1, target 800, off-screen 1200 and start 500, it goes to
                    // (800, z) and then runs.
                    if ((offScreenX - walkTargetX) * side > 0.0f) {
                        if (side * (walkTargetX - startX) > 0.0f) {
                            queueCommand(
                                GoCommand(
                                Vector2(
                                walkTargetX,
                                z
                            )
                            ))
                        }
                        queueCommand(SetMode("run"))
                    }
                    queueCallback {
                        // Recomputed inside the nested callback because the actor has moved since
                        // the outer value was taken.
                        offScreenX = spineActor.getOffViewportWorldX(direction2)
                        queueCommand(GoCommand(
                            Vector2(
                            offScreenX,
                            z
                        )
                        ))
                    }
                    enqueueCommand(GoneCommand())
                }
                return
            }
            walkToBenchExit()
        }
        /**
         * Every activity request passes while exiting.
         */
        protected override fun handleActivityRequest(activityId: String): ActivityOutcome? {
            return ActivityOutcome.PASS
        }
        /**
         * Walks to walkMax(2) at the current depth, then heads off screen at depth scale + 300. It
         * meets the bench edge at the intersect point when the off-viewport x at that depth is
         * inside exitX, and otherwise passes exitX first.
         */
        private fun walkToBenchExit() {
            val targetX = getLevel().walkMax(2)
            val z = spineActor.worldZ
            enqueueCommand(SetMode("walk"))
            enqueueCommand(GoCommand(
                Vector2(
                targetX,
                z
            )
            ))
            // Read from the position before the queued walk has run.
            val startOffX = spineActor.getOffViewportWorldX(direction2, z)
            val exitX = BenchLevel.maxRangeValue
            val targetZ = getLevel().scale + 300f
            val endOffX = spineActor.getOffViewportWorldX(direction2, targetZ)
            if (endOffX < exitX) {
                val p = LineUtils.intersect(z, targetX, exitX, targetZ, startOffX, endOffX) ?: throw IllegalStateException("these lines must intersect")
                val p1x = p.first
                val p1z = p.second
                enqueueCommand(GoCommand(Vector2(p1x, p1z)))
            }
            else {
                enqueueCommand(GoCommand(Vector2(exitX, targetZ)))
                enqueueCommand(GoCommand(Vector2(spineActor.getOffViewportWorldX(direction2, targetZ), targetZ)))
            }
            enqueueCommand(GoneCommand())
        }
    }

    /**
     * Places the actor just outside the screen at depth scale and queues its way in. The bench
     * level with direction2 of 1 uses moveIntoViewport instead.
     */
    fun enterScreen() {
        if (getCurrentLevelId() == VillageLevel.LevelType.BENCH && direction2 == 1) {
            moveIntoViewport()
            return
        }
        val runRange = Target(getLevel().walkMin(direction2), getLevel().scale)
        // The run target sits 200 units short of walkMin along the facing; for example, sign +1
        // and walkMin 300 give 100.
        val targetX = runRange.x - MathUtils.directionSign(direction2).toFloat() * 200f
        val vDirection = MathUtils.flipDirection(direction2)
        spineActor.setWorldZ(getLevel().scale)
        spineActor.setScreenX(landscapeContext.getScreenXOf(vDirection) -
        MathUtils.directionSign(direction2).toFloat() * (spineActor.getScreenWidth() / 2.0f))
        // When the target is already behind the actor, nothing is queued, not even the forward
        // step.
        if ((targetX - spineActor.getWorldX()) * MathUtils.directionSign(direction2).toFloat() < 0.0f) {
            return
        }
        if (spineActor.getWorldX() < getLevel().walkRange.getMin() ||
            spineActor.getWorldX() > getLevel().walkRange.getMax()) {
            // Keeps at least 100 units of run before targetX. With targetX 100 and sign +1, an
            // actor at 50 is pulled back to 0, while one at -50 stays put.
            if ((targetX - spineActor.getWorldX()) * MathUtils.directionSign(direction2).toFloat() < 100.0f) {
                spineActor.setWorldX(targetX - MathUtils.directionSign(direction2).toFloat() * 100.0f)
            }
            enqueueCommand(SetMode("run"))
            enqueueCommand(GoCommand(
                Vector2(
                targetX,
                getLevel().scale
            )
            ).also {
                it.setWaitCycle(true)
                it.setRunWalk(true)
            })
        }
        // Inside walkRange the run is skipped and only the forward step is queued.
        enqueueCallback { walkForwardStep(it) }
    }
    /**
     * The step is measured from the position when the callback runs: 200 units along direction2 at
     * unchanged depth.
     */
    private fun walkForwardStep(it: ScriptSpineActor) {
        queueCommand(SetMode("walk"))
        queueCommand(GoCommand(
            Vector2(
            spineActor.getWorldX() + MathUtils.directionSign(direction2).toFloat() * 200.0f,
            spineActor.getWorldZ()
        )
        ).also {
            it.setWaitCycle(true)
        })
    }
    /**
     * A turn clip plays when either direction from directionOf is 0 or they differ by 90 or more;
     * for example, 30 and 60 give null, while 0 and 45 give the turn.
     */
    override fun getTurnAnimations(cur: String, next: String): Array<String>? {
        val curDirection = directionOf(cur)
        val nextDirection = directionOf(next)
        return if (curDirection == 0 || nextDirection == 0 || (abs(curDirection - nextDirection) >= 90)) {
            arrayOf(spineActor.baseName + "/turn")
        } else {
            null
        }
    }
    /**
     * Clips whose last path part starts with "turn", such as "walk/turn_in_place", and walk
     * transition clips cut in with zero blend.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        val curAction = cur.substringAfterLast("/")
        if (curAction.startsWith("turn")) {
            return 0.0f
        } else if (cur.startsWith("walk/transition/")) {
            return 0.0f
        }
        return super.getBlendTime(cur, next)
    }
    /**
     * The two walk/run bridging clips are counted as moving animations alongside super's set.
     */
    protected override fun getMoveAnimations(): Set<String> {
        return super.getMoveAnimations() +
            setOf(
            "run/walk_run",
            "run/run_walk"
        )
    }
    companion object
}
