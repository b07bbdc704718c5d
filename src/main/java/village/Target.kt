/*
 * Describes where an actor should go and which way it should face: either a navigation node plus
 * offsets, or a fixed x with a z or a level. Placement picks the x, adds a per-direction slot
 * offset when slot offsets exist, and chooses a facing. resolveZ supplies the depth, and apply
 * moves and turns an actor in one step. An unset x or z stays NaN and nodeId -1 means no node, so
 * hasTarget tests all three.
 */
package village

import animal.Animal
import app.arena.Level.LevelId
import l6.Navigation
import n4.MathUtils
import rs.lib.mp.gl.actor.Actor
import v6.Vector2
import kotlin.math.abs

open class Target {
    constructor() {
    }

    constructor(nodeId: Int) : this() {
        this.nodeId = nodeId
    }

    constructor(x: Float, z: Float) : this() {
        this.x = x
        this.z = z
    }

    constructor(x: Float, levelId: LevelId) : this() {
        this.x = x
        this.levelId = levelId
    }

    class Slot(
        val value: Int,
        private val direction: Int = 0,
    ) {
        /**
         * A slot with direction 0 accepts any requested direction; otherwise only an exact match.
         */
        fun matches(requested: Int): Boolean = direction == 0 || requested == direction
    }

    var xOffset: Float = 0f
    var zOffset: Float = 0f
    var x = Float.NaN
    var z = Float.NaN
    var slotOffsets: Array<Float>? = null
    var direction:Int = 0
    var reversed = false
    var fixed = false
    var walkable = false
        protected set
    var enabled = true
    var levelId = LevelId.none()
    var nodeId: Int = -1
    var slots: Array<Slot> = emptyArray()

    companion object {
        fun positionOf(s: ScriptSpineActor, target: Target): Float {
            // Unlike computePlacement, a node-based position here includes the slot offset for the
            // actor's current direction2, while a fixed x is returned bare.
            return if (target.nodeId == -1) {
                check(!target.x.isNaN())
                target.x
            } else {
                s.navigation.getNode(target.nodeId).position.values[0] + target.xOffset + target.offsetFor(s.direction2)
            }
        }
    }

    fun offsetFor(requestedDirection: Int): Float {
        val slotOffsets = slotOffsets ?: return 0f
        // A requested direction the target does not accept falls back to the target's own
        // direction before the slot offset is picked by direction index.
        val slotDirection = if (matchesDirection(requestedDirection)) requestedDirection else direction
        return slotOffsets[MathUtils.directionIndex(slotDirection)-1]
    }

    fun apply(actor: Actor) {
        // Only animals take the level; position and facing come from resolve when any of node, x
        // or z is set, else only a nonzero direction is applied.
        if (levelId != LevelId.none() && actor is Animal) {
            actor.level = levelId
        }
        if (hasTarget()) {
            val p = resolve(actor.script as ScriptSpineActor)
            actor.setWorldPositionXZ(p.first)
            actor.setDirection(p.second)
        } else if (direction != 0) {
            actor.setDirection(direction)
        }
    }

    fun computePlacement(s: ScriptSpineActor): Pair<Float, Int> {
        val worldX = s.landscapeActor.worldX
        val slotOffsets = slotOffsets
        val x = if (nodeId == -1) {
            check(!x.isNaN())
            x
        } else {
            s.navigation.getNode(nodeId).position.values[0] + xOffset
        }

        // A fixed direction skips slot choice and uses that direction's offset.
        if (direction != 0) {
            return Pair<Float, Int>(x + offsetFor(direction), direction)
        }
        
        if (slotOffsets == null) {
            // Without slots the actor faces the target: standing at worldX 50 with x 100 gives
            // direction 2, and standing at 150 gives 1.
            return Pair<Float, Int>(x, if (worldX < x) 2 else 1)
        }

        // Picks the slot nearer the actor; a tie goes to slot 1. Example: x=100, offsets [-10,
        // 10], worldX=95 gives slots at 90 (distance 5) and 110 (distance 15), so the result is (90,
        // 2).
        val firstSlotX = slotOffsets[0] + x
        val secondSlotX = slotOffsets[1] + x
        return if (abs(worldX - firstSlotX) < abs(worldX - secondSlotX)) {
            Pair<Float, Int>(firstSlotX, 2)
        } else {
            Pair<Float, Int>(secondSlotX, 1)
        }
    }

    /** Whether the target stays where it is put: one that a scene moves is not. */
    open fun isStatic(): Boolean = false

    /** Whether the target's scene plays again once it has ended, while the actor stays. */
    private var looping = true

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    /** Whether the target keeps other actors off its spot while its actor is there. */
    var isBlocking = false

    fun hasTarget(): Boolean {
        return nodeId != -1 || !x.isNaN() || !z.isNaN()
    }

    fun isAhead(s: ScriptSpineActor): Boolean {
        // Ahead means the target lies in the actor's facing direction: the x difference times the
        // direction's sign must be positive, so a target at the actor's own x is not ahead.
        val t = xFromNav(s.navigation, s.direction2)
        val worldX = s.landscapeActor.worldX
        return (t - worldX) * MathUtils.directionSign(s.direction2) > 0f
    }

    fun matchesDirection(requestedDirection: Int): Boolean {
        if (direction == 0) {
            return true
        }
        return requestedDirection == direction
    }

    fun resolvePoint(s: ScriptSpineActor): Vector2 {
        return resolve(s).component1()
    }

    fun resolve(s: ScriptSpineActor): Pair<Vector2, Int> {
        val (x, direction) = computePlacement(s)
        val v = v6.Vector2(x, resolveZ(s))
        return Pair(v, direction)
    }

    fun xFromNav(nav: Navigation, requestedDirection: Int): Float {
        val x = if (nodeId == -1) {
            check(!x.isNaN())
            x
        } else {
            nav.getNode(nodeId).position.values[0] + xOffset
        }
        return x + offsetFor(requestedDirection)
    }

    override fun toString(): String {
        return "Target, nodeId=${nodeId}, x=$x, z=$z, levelId=$levelId, xOffset=$xOffset, zOffset=$zOffset"
    }

    fun resolveZ(s: ScriptSpineActor): Float {
        // The node wins over a set z, which wins over the level's scale; with none of them this
        // throws.
        return if (nodeId != -1) {
            zFromNav(s.navigation)
        } else if (!z.isNaN()) {
            z
        } else if (levelId != LevelId.none()) {
            s.villageMap.getLevel(levelId).scale
        } else {
            throw IllegalStateException("No way to resolve z")
        }
    }

    fun zFromNav(nav: Navigation): Float {
        // Without a node, z must already be set, or check throws.
        if (nodeId == -1) {
            check(!z.isNaN())
            return z
        }
        return nav.getNode(nodeId).position.values[1] + zOffset
    }

}
