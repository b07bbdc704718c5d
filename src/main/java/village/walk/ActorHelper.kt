package village.walk

import app.actor.command.ActorCommand
import app.actor.command.GoCommand
import app.actor.command.MoveAction
import geom.Vector2
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import math.MathUtils
import navigation.Navigation
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import village.MovementController
import village.ScriptSpineActor
import village.SpineAnimationPlayer

/**
 * The base of the walking scripts: a script built as one list of commands ([buildScript]) that
 * finishes when they have run.
 */
abstract class ActorHelper(id: String) : ScriptSpineActor(id) {
    /** The clips that move the actor along. */
    val movementAnimationNames: Set<String>
        get() = moveAnimations

    protected abstract fun buildScript()

    override fun onEnter() {
        super.onEnter()
        // The commands are queued before the finish check, so the check sees the whole script.
        buildScript()
        checkFinish()
    }

    /** The walking actor's hands: what it carries. */
    fun getHands(): WalkingActor = spineActor as WalkingActor

    /** Plays the clip on the skeleton of the item the actor carries under the name, at the speed. */
    fun playAttachmentAnimation(item: String, animation: String, timeScale: Float) {
        // Loops; nothing plays when the actor carries nothing under that name.
        getHands().getAttachedItems()[item]?.setAnimation(0, animation, true)?.setTimeScale(timeScale)
    }

    /**
     * HomeTransition clears these at the start of each way in and sets each second's track time to
     * the first's every frame.
     */
    private val trackPairs = mutableListOf<Pair<SpineTrackEntry, SpineTrackEntry>>()

    /** Clips played with one of the actor's (first) that keep time with it (second): the door's with his way in. */
    fun getTrackPairs(): MutableList<Pair<SpineTrackEntry, SpineTrackEntry>> = trackPairs

    /** The speed of the script's clips. */
    fun getTimeScale(): Float = unitScale

    /** The actor's track queue. */
    fun getTracks(): SpineAnimationPlayer = trackQueue

    /**
     * The actor's own skeleton, the one the script's clips play on.
     */
    fun getActorSpineObject(): SpineObject = spineObject

    /** The blend time from the body's clip (track 0) into the named one. */
    fun getMixDuration(animation: String): Float = getBlendTime(spineActor.trackAnimationNames[0], animation)

    /** The speed of the named clip on the track. */
    fun getTimeScale(track: Int, animation: String): Float = getAnimationSpeed(track, animation)

    /** The script's movement state: speed and inertia. */
    internal fun getMovement(): MovementController = motionState

    /** Where the actor's feet are: world x along the ground and y up. */
    fun getWorldPosition(): Vector2 = Vector2(spineActor.worldX, spineActor.worldY)

    /** The world point from the actor's feet, in skeleton units, not mirrored for facing. */
    fun worldToLocal(world: Vector2): Vector2 = world.minus(getWorldPosition()).divide(spineActor.scale)

    /**
     * The same as addCommand, but returns nothing.
     */
    fun add(command: ActorCommand) {
        enqueueCommand(command)
    }

    /**
     * The same as add, but passes on what enqueueCommand returns.
     */
    fun addCommand(command: ActorCommand) = enqueueCommand(command)

    /** A walk, with its stop, to the node of the target the script was made for. */
    fun createMoveCommand(): ActorCommand {
        // Throws IllegalStateException when the script has no target.
        val target = checkNotNull(target) { "$id has no target to walk to" }
        // The target's x and z offsets go in as the vector's two values; the walk stops at the
        // node.
        return GoCommand(target.nodeId, Vector2(target.xOffset, target.zOffset)).also { it.setStop(true) }
    }

    /** Turns round on the spot to face the direction, with the mode's turn clip. */
    inner class Turn(private val direction: Int) : ActorCommand() {
        override fun describe(): String = "turn(${MathUtils.directionName(direction)})"

        override fun execute() {
            // Already facing that way: the command ends at once and no turn clip plays.
            if (direction == direction2) return finish()
            // Not looped, so the wait on track 0 ends when the clip does.
            trackQueue.setAnimation(0, ActorTrackData("${spineActor.baseName}/turn", false))
        }

        override fun update(delta: Float) {
            // The facing changes only once the turn clip has ended, not when it starts.
            simpleStateUpdateWaitTrack(0, delta) { direction2 = direction }
        }
    }

    /** The blend time from one clip into the next; a scene sets its own for its clips. */
    open fun getTransitionDelay(cur: String, next: String): Float = super.getBlendTime(cur, next)

    /**
     * A subclass's getTransitionDelay must go to super.getTransitionDelay, not getBlendTime, which
     * would come back here without end.
     */
    override fun getBlendTime(cur: String, next: String): Float = getTransitionDelay(cur, next)

    /**
     * The walk clip that leads into or out of the scene's clip (reversed: out of it), or null for
     * none; a scene names the turns for its own clips.
     */
    open fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? = null

    /** Walks to the navigation node. */
    class WalkTo(node: Int) : MoveAction(node, MoveAction.MoveMode.MOVE)

    /** Faces the navigation node: turns round first when it lies behind the actor. */
    class NodeCommand(private val node: Int) : ActorCommand() {
        override fun describe(): String = "node($node)"

        override fun execute() {
            // Only the sign counts: a positive dx is a node to the right of the actor.
            val dx = actor.navigation.getNode(node).position.values[0] - actor.actorPosition.values[0]
            // Inserted at index 0, the turn runs next, before the commands queued earlier. The
            // cast throws when the actor's script is no ActorHelper.
            actor.commandQueue.insertCommands(0, listOf((actor as ActorHelper).Turn(MathUtils.directionOf(dx))))
            finish()
        }
    }

    /** Waits for the clip on the body's track to end. */
    class WaitCommand : ActorCommand() {
        override fun describe(): String = "wait"

        override fun update(delta: Float) {
            // The command ends when the clip on track 0 ends.
            simpleStateUpdateWaitTrack(0, delta)
        }
    }

    /** The walking actors' kinds, each with a script base of its own. */
    enum class Kind { GRANDPA, GRANDMA }

    /**
     * The facing that a walk clip ends in, which picks the head's clip folder: "0", "45", "90",
     * "from_45" or "from_90" ("walk/0_to_45_left" is "45"); null for a clip that is no walk.
     */
    fun getHeadGroup(animation: String): String? {
        // Only the walks and the way home have a head group.
        if (!hasHeadTrack(animation)) return null
        // "walk/0_to_45_left" becomes "0_to_45", then "45"; a clip with no "_to_", such as
        // "walk/90", keeps the whole part.
        val part = animation.substringAfter('/').removeSuffix("_left").removeSuffix("_right").substringAfterLast("_to_")
        // Any other ending is no group, so getAnimationAngle gets 0.
        return part.takeIf { it in HEAD_GROUPS }
    }

    /** Whether the head turns on its own tracks during the clip: the walks and the way home. */
    fun hasHeadTrack(animation: String): Boolean =
        animation.startsWith("${spineActor.walkBase}/") || animation.startsWith("home_in/")

    /** The angle, in degrees, that the body faces in the clip: 0 across, 90 to the viewer, less than 0 away. */
    fun getAnimationAngle(animation: String): Float {
        val group = getHeadGroup(animation) ?: return 0f
        // The group is one of HEAD_GROUPS, so it always parses: "from_90" gives 90.
        val degrees = group.removePrefix("from_").toFloat()
        return if (group.startsWith("from_")) -degrees else degrees
    }

    /** The clip that a hand (0 left, 1 right) plays over the body's clip: it holds what it carries, "" when empty. */
    fun getHandAnimation(animation: String, hand: Int): String {
        val walker = spineActor as? WalkingActor ?: return ""
        // Empty when that hand carries nothing.
        if (!walker.sideStates[hand]) return ""
        // Any hand but 0 is the right: "walk/0_to_45" with hand 1 gives "walk/tracks/hold_right".
        return "${animation.substringBefore('/')}/tracks/hold_${if (hand == 0) "left" else "right"}"
    }

    /** Loads a prop's skeleton (a cup, a bucket) that plays the clip, and hands it on once loaded. */
    fun loadSkeleton(name: String, animation: String, scale: Float, onLoaded: (SpineActor) -> Unit): SpineActor {
        val prop = SpineActor(landscapeView)
        prop.name = name
        prop.scale = scale
        // The clip is set before loading starts.
        prop.setPendingAnimation(animation)
        // Loading may finish later: the returned prop need not be loaded yet, and onLoaded gets it
        // when it is.
        prop.loadAndRun { onLoaded(it) }
        return prop
    }

    private val ignoredObstacles = mutableListOf<Any>()

    /** What the script's walks go up to rather than round: the bench a scene sits on. */
    fun ignoredObstacles(): MutableList<Any> = ignoredObstacles

    private var routeNavigation: Navigation? = null

    /** Walks the script on its own navigation, made over a route's nodes. */
    fun setNavigation(navigation: Navigation) {
        routeNavigation = navigation
    }

    /**
     * Until setNavigation is called, the script walks on the base navigation.
     */
    override fun getNavigation(): Navigation = routeNavigation ?: super.getNavigation()

    /** One frame of a step: the walker's head follows what it looks at. */
    fun advance(dt: Float) {
        (spineActor as? WalkingActor)?.updateHeadTurn((dt * 1000).toInt())
    }

    /**
     * Plays a walk's transition clip on the body's track, the same for either foot ([side] "all"),
     * and waits for it; queued, it starts once the clip before it has ended.
     */
    class PlayTransition @JvmOverloads constructor(
        private val animation: String,
        private val side: String,
        private val queue: Boolean = false
    ) : ActorCommand() {
        override fun describe(): String = "transition($animation, $side)"

        override fun execute() {
            // With queue false the clip replaces the one playing at once.
            actor.trackQueue.setAnimation(0, ActorTrackData(animation, false, queue))
        }

        override fun update(delta: Float) {
            simpleStateUpdateWaitTrack(0, delta)
        }
    }

    private companion object {
        /**
         * The only groups getHeadGroup returns; getAnimationAngle parses each as a number after
         * any "from_" prefix, so a new entry must have that form.
         */
        val HEAD_GROUPS = setOf("0", "45", "90", "from_45", "from_90")
    }
}
