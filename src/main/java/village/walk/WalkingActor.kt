/*
 * Drives a village walker on a Spine skeleton: it wires footstep and hand-item clips to each new
 * body clip and keeps the head moving on tracks 3 and 4. The head moves at random, in a looped
 * sequence, or turned toward another actor. onTrackEvent runs whenever a track gets new clip data.
 * For track 0 it installs event listeners, queues hand clips on tracks 1 and 2, and starts the
 * head mode chosen by headVariation. Head loops restart themselves through runOnComplete
 * callbacks, while updateHeadTurn, fed elapsed time, counts down the variation timer and blends
 * the target turn by track alpha. attachItemToHand puts props or other actors into hand slots and
 * records the occupied sides in sideStates and handState. Subclasses supply the script kind, walk
 * variants and the skeleton-to-facing map.
 */
package village.walk

import walker.HomeTransition
import app.scripts.PairedScriptInteraction
import landscape.spine.ActorTrackData
import landscape.spine.SpineActor
import village.VillageArena
import village.VillageLandscape
import n4.DebugFlags
import n4.MathUtils
import n4.RandomSource
import ob.LandscapeView
import rs.core.p
import rs.core.severe
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import v6.Vector2
import animation.HeadAnimations
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * Every animation method needs the script to be an ActorHelper; without one they return early, and
 * computeWalkSpeed returns 0.
 */
abstract class WalkingActor(landscapeView: LandscapeView) : SpineActor(landscapeView) {
    /**
     * Holds the state last passed to attachItemToHand, except that state 0 becomes 2 once both
     * sides hold something; only attachItemToHand writes it.
     */
    var handState = 0
        private set
    var isFacingBack: Boolean = false
    /**
     * Set only by setSlots and read when attachItemToHand gets state 3, which fails with an error
     * if setSlots was never called; clearItem also empties this slot.
     */
    private var handSlot: String? = null
    private var handBone: String? = null
    var itemName: String? = null
    private var skeletonName: String? = null

    var attachmentSource: PairedScriptInteraction? = null
    /**
     * Starts at 0, so the first updateHeadTurn call already falls back to RANDOM; that fallback
     * resets it to Int.MAX_VALUE through setHeadVariation's default.
     */
    private var itemTimer = 0

    /**
     * Target of the head turn in updateHeadTurn; when it is null only the timer part runs.
     * setHeadVariation without an actor sets it to null.
     */
    var landscapeActor: Actor? = null

    /**
     * Throws a ClassCastException if the landscape is not a VillageLandscape.
     */
    protected val villageLandscape: VillageLandscape
        get() = this.landscape as VillageLandscape
    /**
     * Resolved on first access and kept afterwards.
     */
    val villageModel: VillageArena by lazy {
        this.villageLandscape.arena
    }

    var isReady: Boolean = true
        private set
    /**
     * Seeded from RandomSource; picks the footstep sound and the next clip in playWalkSequence,
     * but not the left/right choice in playHeadAnimation.
     */
    private val headTracker: Random by lazy {
        createDefaultHeadTracker()
    }
    /**
     * Index 0 and 1 are the two hands. attachItemToHand sets them, clearItem resets both, and
     * hasAnySide reads them.
     */
    val sideStates = arrayOf(false, false)
    /**
     * Maps a skeleton name to its facing; setSkeleton reads it and uses 1 for names that are
     * missing.
     */
    private var skeletonByName: Map<String?, Int> = emptyMap()
    /**
     * Passed to addEmptyAnimation on track 3 before each random head clip.
     */
    var animMix: Float = 0.3f
        private set
    var headVariation: HeadVariation = HeadVariation.RANDOM
        private set
    /**
     * Returned by getAnimationRanges; the five straight walk clips share the pair 15 to 30, and
     * any other clip has no entry.
     */
    private val animationRanges: Map<String, Pair<Int, Int>> = mapOf(
        "walk/0" to Pair(15, 30),
        "walk/45" to Pair(15, 30),
        "walk/from_45" to Pair(15, 30),
        "walk/90" to Pair(15, 30),
        "walk/from_90" to Pair(15, 30)
    )

    override fun getFrameOffset(): Int = 8

    private fun createDefaultHeadTracker(): Random {
        return Random(RandomSource.getSeed())
    }

    /**
     * Superclass init runs before subclass init, so subclasses can replace these movement
     * defaults.
     */
    init {
        setSpeed(50f)
        setScale(2.2f)
        setTurnDistance(5f)
        setTurnMode(SpineActor.TurnMode.BY_ANIMATION)
        setStopDistance(10f)
    }


    private fun onFootstepEvent(
        helper: ActorHelper,
        trackIndex: Int,
        state: SpineAnimationState,
        entry: SpineTrackEntry,
        eventName: String
    ) {
        // Footsteps play only for named (type 5) "step" events. The sound index is 1..7 (nextInt(7) is
        // 0..6, plus 1).
        if (trackIndex == 5 && eventName == "step") {
            // For example, nextInt returning 3 plays footsteps4.ogg.
            val i = headTracker.nextInt(7) + 1
            val sound = helper.getSoundPlayer().createSound("footsteps$i.ogg")
            helper.getSoundPlayer().play(sound)
        }
    }

    private fun onItemSoundEvent(
        helper: ActorHelper,
        i: Int,
        data: ActorTrackData,
        sound: String,
        state: SpineAnimationState,
        trackIndex: Int,
        entry: SpineTrackEntry,
        eventName: String
    ) {
        // Any event on track 0 triggers it, whatever its name. It reuses the body clip's data with
        // only the name, time and deferral changed, on hand track i + 1.
        if (trackIndex == 0) {
            helper.getTracks().addAnimation(
                i + 1,
                data.copy(name = sound, trackTime = Float.NaN, isDeferred = false)
            )
        }
    }

    /**
     * Loops through its own completion callback (onHeadAnimationComplete passes false) until the
     * helper stops, shouldPlayAnim refuses, the clip is missing, or addAnimation returns no entry.
     * isRandom is passed negated as the third ActorTrackData flag.
     */
    private fun playHeadAnimation(isRandom: Boolean) {
        val helper = this.script as? ActorHelper ?: return
        if (!helper.isRunning) {
            return
        }
        // The script may keep the head still over the body's clip.
        if (!helper.shouldPlayAnim(this.getTrackAnimationNames()[0])) return
        var headBase = getHeadAnimationForWalk(this.getTrackAnimationNames()[0])
        // Body clips with no mapped head folder use the straight-walk folder.
        if (headBase == null) {
            headBase = "tracks/head2/0/"
        }
        // Uses Kotlin's default Random, not headTracker, so this choice does not follow the seed.
        val animHead = headBase + listOf("head_left", "head_right").random()
        // A missing clip is logged only when the folder is not the default and the actor's own
        // spine object lacks it too. In every missing case both head tracks are cleared and the
        // loop ends.
        if (!helper.getActorSpineObject().getState().hasAnimation(animHead)) {
            if (headBase != "tracks/head2/0/" && !getSpineObject().getState().hasAnimation(animHead)) {
                severe("=== ${this.name}: Head animation not found: $animHead")
            }
            helper.getTracks().clearTrack(3, 0.08f)
            helper.getTracks().clearTrack(4, 0.08f)
            return
        }
        // The part of track 3's current clip before the first slash: "tracks/head2/0/head_left"
        // gives "tracks", and an empty track gives "".
        val track = this.getTrackAnimationNames()[3].substringBefore('/')
        helper.getActorSpineObject().getState().addEmptyAnimation(3, this.animMix, helper.getMixDuration(track))
        val animTrack = helper.getTracks()
        val entry = animTrack.addAnimation(
            3,
            ActorTrackData(animHead, false, !isRandom, false, helper.getMixDuration("head"), Float.NaN, isDeferred = false)
        ) ?: return
        entry.runOnComplete {
            onHeadAnimationComplete()
        }
        // Clears any target turn on track 4 so it does not blend over the random clip.
        helper.getTracks().clearTrack(4, 0.08f)
    }

    private fun onHeadAnimationComplete() {
        playHeadAnimation(false)
    }

    /**
     * First queues a way back from track 3's current clip to the pause clip names[1], then the way
     * to a new clip picked with headTracker. The last entry's completion reruns this. For example,
     * current names[3] and next names[3] queue names[3], names[2], names[1], names[2], names[3].
     */
    private fun playWalkSequence() {
        val helper = this.script as? ActorHelper ?: return
        if (!helper.isRunning) {
            return
        }

        val namePause = HeadAnimations.names[1]

        // Each branch has a one-in-three chance; names[1] is never chosen as the next clip.
        val nextHead = when (headTracker.nextInt(3)) {
            0 -> HeadAnimations.names[0]
            1 -> HeadAnimations.names[2]
            else -> HeadAnimations.names[3]
        }
        val currentHead = this.getTrackAnimationNames()[3]

        // If track 3 holds anything else (empty, or a random head clip), nothing is unwound and
        // the next clip follows directly.
        if (currentHead == HeadAnimations.names[0]) {
            helper.getTracks().addAnimation(
                3,
                ActorTrackData(namePause, false, true, false, helper.getMixDuration(currentHead), Float.NaN, isDeferred = false)
            )
        } else if (currentHead == HeadAnimations.names[2]) {
            helper.getTracks().addAnimation(
                3,
                ActorTrackData(currentHead, false, true, true, helper.getMixDuration(currentHead), Float.NaN, isDeferred = false)
            )
            helper.getTracks().addAnimation(
                3,
                ActorTrackData(namePause, false, true, false, 0f, Float.NaN, isDeferred = false)
            )
        } else if (currentHead == HeadAnimations.names[3]) {
            helper.getTracks().addAnimation(
                3,
                ActorTrackData(currentHead, false, true, true, helper.getMixDuration(currentHead), Float.NaN, isDeferred = false)
            )
            helper.getTracks().addAnimation(
                3,
                ActorTrackData(HeadAnimations.names[2], false, true, true, 0f, Float.NaN, isDeferred = false)
            )
            helper.getTracks().addAnimation(
                3,
                ActorTrackData(namePause, false, true, false, 0f, Float.NaN, isDeferred = false)
            )
        }

        // The entry of the last queued clip, so the callback fires only after the whole chain has
        // played.
        val track = when (nextHead) {
            HeadAnimations.names[0] -> {
                helper.getTracks().addAnimation(
                    3,
                    ActorTrackData(nextHead, false, true, false, helper.getMixDuration(namePause), Float.NaN, isDeferred = false)
                )
            }

            HeadAnimations.names[2] -> {
                helper.getTracks().addAnimation(
                    3,
                    ActorTrackData(nextHead, false, true, false, helper.getMixDuration(namePause), Float.NaN, isDeferred = false)
                )
            }

            HeadAnimations.names[3] -> {
                helper.getTracks().addAnimation(
                    3,
                    ActorTrackData(HeadAnimations.names[2], false, true, false, helper.getMixDuration(namePause), Float.NaN, isDeferred = false)
                )
                helper.getTracks().addAnimation(
                    3,
                    ActorTrackData(nextHead, false, true, false, 0f, Float.NaN, isDeferred = false)
                )
            }

            else -> {
                null
            }

        }

        // nextHead always comes from names[0], names[2] or names[3]. Null means addAnimation returned
        // no entry, which stops the loop, so this is raised as an error.
        if (track == null) {
            error("track is null, nextHead=${nextHead}")
        }
        track.runOnComplete {
            onWalkSequenceComplete()
        }
        helper.getTracks().clearTrack(4, 0.08f)
    }

    private fun onWalkSequenceComplete() {
        playWalkSequence()
    }

    // Head track folder that matches the given body animation, or null when there is none
    private fun getHeadAnimationForWalk(walk: String): String? {
        // Names are matched exactly, so any other name gives null, including the side-suffixed
        // turn names in the companion lists. Callers then use the straight-walk folder.
        return when (walk) {
            "walk/90_to_90" -> "tracks/head2/45/"
            "walk/45_to_90" -> "tracks/head2/90/"
            "walk/0_to_45" -> "tracks/head2/45/"
            "home_in/direct" -> "tracks/head2/0/"
            "home_in/scene" -> "tracks/head2/0/"
            "walk/0" -> "tracks/head2/0/"
            "walk/from_45" -> "tracks/head2/from_45/"
            "walk/from_90" -> "tracks/head2/from_90/"
            "walk/45" -> "tracks/head2/45/"
            "walk/90" -> "tracks/head2/90/"
            else -> null
        }
    }

    /**
     * All three fields are replaced together. A call with only a type clears the target actor and
     * sets the timer to Int.MAX_VALUE.
     */
    fun setHeadVariation(
        type: HeadVariation,
        actor: Actor? = null,
        variationTimer: Int = Int.MAX_VALUE
    ) {
        this.headVariation = type
        this.landscapeActor = actor
        this.itemTimer = variationTimer
    }

    /** The actor the head turns to, with [HeadVariation.TARGET]. */
    val targetActor: Actor?
        get() = landscapeActor

    fun setVariationTarget(type: HeadVariation, actor: Actor?, variationTimer: Int = Int.MAX_VALUE) =
        setHeadVariation(type, actor, variationTimer)

    /**
     * Same as attachItemToHand, with the same arguments.
     */
    fun attachItem(
        handIndex: Int, state: Int, itemName: String, actor: Actor?, x: Float, z: Float,
        offset: Vector2 = Vector2(0f), startOffset: Vector2 = Vector2(0f), heightOffset: Float = 0f, angle: Float = 0f
    ) = attachItemToHand(handIndex, state, itemName, actor, x, z, offset, startOffset, heightOffset, angle)

    /**
     * Same as attachItemToHand, with the same arguments.
     */
    fun attachItemToHand2(
        handIndex: Int, state: Int, itemName: String, actor: Actor?, x: Float, z: Float,
        offset: Vector2 = Vector2(0f), startOffset: Vector2 = Vector2(0f), heightOffset: Float = 0f, angle: Float = 0f
    ) = attachItemToHand(handIndex, state, itemName, actor, x, z, offset, startOffset, heightOffset, angle)

    /**
     * State 2 uses the center slot for hand 0 and an empty slot name for hand 1. State 3 uses the
     * slot and bone from setSlots. Any other state uses object_l or object_r by hand. handIndex
     * must be 0 or 1, or the sideStates write throws.
     */
    fun attachItemToHand(
        handIndex: Int,
        state: Int,
        itemName: String,
        actor: Actor?,
        x: Float,
        z: Float,
        offset: Vector2 = Vector2(0f),
        startOffset: Vector2 = Vector2(0f),
        heightOffset: Float = 0f,
        angle: Float = 0f
    ) {

        val slot: String =
            if (state == 2) {
                if (handIndex == 0) "center_obj" else ""
            } else if (state == 3) {
                handSlot ?: error("Required value was null.")
            } else {
                if (handIndex == 0) "object_l" else "object_r"
            }
        val bone: String =
            if (state == 2) {
                if (handIndex == 0) "center_obj" else ""
            } else if (state == 3) {
                this.handBone ?: error("Required value was null.")
            } else {
                if (handIndex == 0) "object_l" else "object_r"
            }


        // States 2 and 3 keep the given angle and others add 90; for example, angle 30 with state
        // 0 gives 120.
        val actualAngle = angle + (if (state == 2 || state == 3) 0f else 90f)
        // Degrees to radians: 120 becomes about 2.094.
        val radians = (0.017453292f * actualAngle).toDouble()

        // rotate the offset by the attachment angle
        val sinA = sin(radians).toFloat()
        val cosA = cos(radians).toFloat()
        val offsetX = offset.getValues()[0]
        val offsetY = offset.getValues()[1]

        // Both results use the saved offsetX and offsetY; writing x first and reading it back
        // would skew y. Example: offset (10, 0) at 90 degrees becomes about (0, 10).
        offset.getValues()[0] = offsetX * cosA - offsetY * sinA
        offset.getValues()[1] = offsetX * sinA + offsetY * cosA


        if (DebugFlags.enabled) {
            if (isDebugTracks || isDebugTracks) {
                p("===${this.name}.attachItemToHand(slot=$slot bone=$bone item=${itemName} angle=$actualAngle)")
            }
        }


        // A given actor must be a SpineActor and becomes the partner for the slot. Without one, a
        // new prop skeleton named itemName is made and recorded in attachedItems.
        if (actor != null) {
            if (actor !is SpineActor) {
                throw IllegalStateException("Check failed.".toString())
            }
            this.attachActorToSlot(
                slot,
                bone,
                x,
                z,
                actualAngle,
                startOffset.getValues()[0],
                startOffset.getValues()[1],
                offset.getValues()[0],
                offset.getValues()[1],
                heightOffset,
                relative = true,
                actor
            )
        } else {
            this.attachNamedActor(
                slot,
                bone,
                x,
                z,
                actualAngle,
                startOffset.getValues()[0],
                startOffset.getValues()[1],
                offset.getValues()[0],
                offset.getValues()[1],
                heightOffset,
                relative = true,
                itemName
            )
        }


        // Example: state 0 on hand 0 and then state 0 on hand 1 gives handState 2; if the second
        // call had state 1, handState would be 1.
        sideStates[handIndex] = true
        if (state == 0 && sideStates[0] && sideStates[1]) {
            this.handState = 2
        } else {
            this.handState = state
        }
    }

    /**
     * For the base "walk", frame offset index 2 ends on end_right and any other index on end_left;
     * other bases use the parent's name.
     */
    override fun getEndAnimationName(): String {
        return if (walkBase == "walk") {
            if (this.getFrameOffsetIndex() == 2) ("${this.walkBase}/end_right") else ("${this.walkBase}/end_left")

        } else super.getEndAnimationName()
    }

    fun hasAnySide(): Boolean {
        return this.sideStates[0] || this.sideStates[1]
    }

    /**
     * Empties the setSlots slot and the three fixed slots whichever one held the item, removes
     * only the named map entry, and resets both side flags.
     */
    fun clearItem(itemName: String) {
        val slot = this.handSlot
        if (slot != null) {
            this.getSpineObject().removeSkeletonFromSlot(slot)
        }

        this.getSpineObject().removeSkeletonFromSlot("object_l")
        this.getSpineObject().removeSkeletonFromSlot("object_r")
        this.getSpineObject().removeSkeletonFromSlot("center_obj")
        this.getAttachedItems().remove(itemName)
        this.sideStates[0] = false
        this.sideStates[1] = false
    }

    /**
     * Called with elapsed time dt. Once the timer reaches zero it switches to RANDOM, which also
     * clears landscapeActor, so the target part below returns right away on that call.
     */
    fun updateHeadTurn(dt: Int) {
        val helper = this.script as? ActorHelper ?: return
        this.itemTimer -= dt
        if (this.itemTimer <= 0) {
            setHeadVariation(HeadVariation.RANDOM)
            this.playHeadAnimation(true)
        }

        val actor = landscapeActor ?: return
        val headAnimation = getHeadAnimationForWalk(this.getTrackAnimationNames()[0])
        val headAnimationName: String = headAnimation ?: "tracks/head2/0/"

        // A body clip angle of about zero is replaced by 30, so a straight walk still has a base
        // to subtract.
        var baseAngle = helper.getAnimationAngle(this.getTrackAnimationNames()[0])
        if (abs(baseAngle) < 1.0E-6f) {
            baseAngle = 30f
        }

        // The origin is the actor's world position moved 50 units along the second axis, converted
        // to local space.
        val w = helper.worldToLocal(helper.getWorldPosition().plus(Vector2(0f, 50f)))
        val diff = helper.worldToLocal(Vector2(actor.worldX, actor.worldZ)).minus(w).normalized()
        // The x component is multiplied by directionSign(direction) before the angle is taken.
        diff.getValues()[0] *= MathUtils.directionSign(this.direction)
        val angleToTarget =
            atan2(diff.getValues()[1], diff.getValues()[0]) * 57.29578f
        val angle: Float = angleToTarget - baseAngle
        // Example: target at 60 degrees with base 30 gives angle 30 and intensity about 0.667, so
        // head_left plays at alpha 0.667; at 90 degrees intensity clamps to 1. Zero or negative
        // intensity picks head_right.
        var intensity = angle / 45f
        intensity = max(-1f, intensity)
        intensity = min(1f, intensity)
        val index = if (intensity > 0) 0 else 1
        val animName = headAnimationName + arrayOf("head_left", "head_right")[index]
        // Queued only when the clip changes, so repeated calls just update the alpha.
        if (getTrackAnimationNames()[4] != animName) {
            helper.getTracks().addAnimation(
                4,
                ActorTrackData(animName, false, false, false, 0f, Float.NaN, isDeferred = false)
            )
        }
        val track = this.getTrackEntries()[4]
        // Alpha 0 means the turn clip has no visible effect.
        track?.setAlpha(abs(intensity))
    }

    override fun getAnimationRanges(): Map<String, Pair<Int, Int>> {
        return this.animationRanges
    }

    /**
     * Takes effect at the next setSkeleton call that changes the name, since repeated names return
     * early.
     */
    protected fun setSkeletonMap(map: Map<String?, Int>) {
        this.skeletonByName = map
    }

    fun setSlots(slotName: String, boneName: String) {
        this.handSlot = slotName
        this.handBone = boneName
    }

    // Straight walks keep the current offset index; turns pick it from the turn's progress
    override fun resetFrameOffset() {
        val name = this.getTrackAnimationNames()[0]
        var index = 0
        // Straight walk clips keep the current index.
        if (name == "${this.walkBase}/default" || name == "${this.walkBase}/0" || name == "${this.walkBase}/45" || name == "${this.walkBase}/90" || name == "${this.walkBase}/from_45" || name == "${this.walkBase}/from_90") {
            index = this.getFrameOffsetIndex()
        } else if (name != walk0To45Sides[0] && name != walk0ToFrom45Sides[0] && name != walk45To90Sides[0] && name != walkFrom45ToFrom90Sides[0] && name != walk90To45Sides[0] && name != walkFrom90ToFrom45Sides[0] && name != walk45To0Sides[0] && name != walkFrom45To0Sides[0]) {
            // For _right turns the order is reversed: 2 before halfway and 1 after. Example:
            // trackTime 0.3 of duration 1.0 gives ratio 0.3, so index 2.
            if (name == walk0To45Sides[1] || name == walk0ToFrom45Sides[1] || name == walk45To90Sides[1] || name == walkFrom45ToFrom90Sides[1] || name == walk90To45Sides[1] || name == walkFrom90ToFrom45Sides[1] || name == walk45To0Sides[1] || name == walkFrom45To0Sides[1]) {
                val track = this.getCurrentTrack()
                index = if ((track.trackTime / track.trackDuration)
                        .coerceIn(0.0f, 1.0f) < 0.5f
                ) 2 else 1
            } else {
                this.setFrameOffsetIndex(index)
                return
            }
        } else {
            val track = this.getCurrentTrack()
            index = if ((track.trackTime / track.trackDuration)
                    .coerceIn(0.0f, 1.0f) < 0.5f
            ) 1 else 2
        }

        this.setFrameOffsetIndex(index)
    }

    /**
     * Leaving resets the actor, which also drops the skeleton name and item name.
     */
    override fun doExited() {
        resetActor()
    }

    /**
     * Only track 0 is handled. anim1 is the name getTrackAnimationNames reports for track i at
     * this call; it is compared with data.name to see whether the head group changes.
     */
    override fun onTrackEvent(i: Int, data: ActorTrackData, entry: SpineTrackEntry?) {
        val helper = this.script as? ActorHelper ?: return
        val anim1 = this.getTrackAnimationNames()[i]
        val animationTrack = this.getTrackEntries()[0]
        if (i == 0) {
            // setListener replaces the previous listener; footsteps go on first so the hand
            // listeners below can chain onto it.
            if (animationTrack != null && data.name.startsWith("${this.walkBase}/")) {
                animationTrack.setListener { state, trackIndex, ee, eventName -> onFootstepEvent(helper, trackIndex, state, ee, eventName) }
            }

            // Hands 0 and 1 map to tracks 1 and 2; an empty hand clip name clears that track with
            // a 0.2 mix.
            for (ti in 0..1) {
                val sound = helper.getHandAnimation(data.name, ti)

                if (animationTrack != null && sound != "") {
                    if (data.waitsForEvent) {
                        // The listeners set before (footsteps, the other hand) keep hearing it.
                        val previous = animationTrack.listener
                        // Each chained listener calls the earlier one first, so with both hands
                        // waiting, events reach footsteps, hand 0 and hand 1 in that order.
                        animationTrack.setListener { state, trackIndex, ee, eventName -> previous?.onEvent(state, trackIndex, ee, eventName); onItemSoundEvent(helper, ti, data, sound, state, trackIndex, ee, eventName) }
                    } else {
                        // Without waiting, the hand clip is queued at once and forced not to loop.
                        helper.getTracks().addAnimation(
                            ti + 1,
                            data.copy(name = sound, loop = false, trackTime = Float.NaN, isDeferred = false)
                        )
                    }
                } else {
                    helper.getTracks().clearTrack(ti + 1, 0.2f)
                }
            }
            if (animationTrack != null && helper.hasHeadTrack(data.name)) {
                val oldGroup = helper.getHeadGroup(anim1)
                val newGroup = helper.getHeadGroup(data.name)
                // The head is left alone when track 3 already has a clip and either group is
                // unknown or the group is unchanged.
                if (this.getTrackAnimationNames()[3].length != 0 && (oldGroup == null || newGroup == null || newGroup == oldGroup)) {
                    return
                }
                when (headVariation) {
                    // NONE and TARGET leave the head tracks alone here; updateHeadTurn drives
                    // TARGET.
                    HeadVariation.NONE -> {}
                    HeadVariation.RANDOM -> {
                        playHeadAnimation(true)
                    }
                    HeadVariation.RANDOM_FORWARD -> {
                        playWalkSequence()
                    }
                    HeadVariation.TARGET -> {}
                }
            } else {
                // Body clips without a head track clear both head tracks.
                helper.getTracks().clearTrack(3, 0.08f)
                helper.getTracks().clearTrack(4, 0.08f)
            }
        }
    }

    override fun resetActor() {
        super.resetActor()
        // Unless the skeleton name is already null, this loads the default grandpa skeleton.
        this.setSkeleton(null)
        this.itemName = null
    }

    /**
     * speed = distScale * 0.5 * clip duration * time scale * speedFactor, times 1.35 with inertia.
     * Example: distScale 100, duration 1.2, time scale 1, factor 1 gives 60, or 81 with inertia.
     */
    protected fun computeWalkSpeed(animName: String, distScale: Float, speedFactor: Float): Float {
        val helper = this.script as? ActorHelper ?: return 0f
        var speed = distScale * 0.5f
        val trackDuration = getSpineObject().getState().getAnimationDuration(animName) * helper
            .getTimeScale(0, animName)
        // The negated comparison also throws when the duration is NaN.
        if (!(trackDuration > 1.0E-6f)) {
            throw IllegalStateException(
                ("probably animation " + animName + " not found, skeleton=" + this.getSpineObject()
                    .getSkelHash() + ", loaded=" + this.getSpineObject().isLoaded()).toString()
            )
        }
        speed = speed * trackDuration * speedFactor
        when (helper.getMovement().getInertiaMode()) {
            SpineActor.InertiaMode.INERTIA -> speed *= 1.35f
            SpineActor.InertiaMode.NO_INERTIA -> speed
        }

        return speed
    }

    fun setSkeleton(skeleton: String?) {
        // Returns when the name is unchanged, so the skeleton is not reloaded.
        if (this.skeletonName == skeleton) {
            return
        }
        this.skeletonName = skeleton
        val name = skeleton ?: "grandpa"
        this.getSpineObject().setSkeleton("$name.skel")
        // The facing lookup uses the given name, so null looks up the null key even though grandpa
        // is loaded.
        val facing = skeletonByName[skeleton]
        this.setFacing(facing ?: 1)
        // Called after the skeleton and facing are set.
        invalidateSkeleton()
    }

    /**
     * Only attachNamedActor adds entries. Attached actors are not recorded here, and a second prop
     * with the same name replaces the earlier entry.
     */
    private val attachedItems = HashMap<String, SpineObject>()

    /** The prop skeletons put in the actor's slots, by item name. */
    fun getAttachedItems(): MutableMap<String, SpineObject> = attachedItems

    /** Puts another actor's skeleton in the slot at the bone; it is this one's partner until released. */
    fun attachActorToSlot(
        slot: String, bone: String, x: Float, z: Float, angle: Float, startX: Float, startY: Float,
        offsetX: Float, offsetY: Float, heightOffset: Float, relative: Boolean, actor: SpineActor
    ) {
        getSpineObject().attachSkeletonToSlot(slot, bone, x, z, angle, startX, startY, offsetX, offsetY, heightOffset, relative, actor.getSpineObject())
        setPartner(actor, slot)
    }

    /** Puts the named prop's skeleton (a bucket, a cup ...) in the slot at the bone. */
    fun attachNamedActor(
        slot: String, bone: String, x: Float, z: Float, angle: Float, startX: Float, startY: Float,
        offsetX: Float, offsetY: Float, heightOffset: Float, relative: Boolean, itemName: String
    ) {
        // A fresh SpineObject is made for each call.
        val item = SpineObject().also { it.name = itemName }
        getSpineObject().attachSkeletonToSlot(slot, bone, x, z, angle, startX, startY, offsetX, offsetY, heightOffset, relative, item)
        attachedItems[itemName] = item
    }

    /** Takes the named prop's skeleton out of the slot it was put in ([attachNamedActor]). */
    fun detachActor(itemName: String, slot: String) {
        // Empties the slot whatever it holds, and removes the map entry by name.
        getSpineObject().removeSkeletonFromSlot(slot)
        attachedItems.remove(itemName)
    }

    /** The way into the house that the actor's scenes end with. */
    open fun createHomeBehavior(): HomeTransition.Behavior = HomeTransition.DefaultBehavior(this)

    /** The actor's way out of the house, the variant given, and the door's clip that goes with it. */
    open fun createHomeOutAnimation(i: Int): Pair<String, String> = Pair("home_out", "open_home_out")

    abstract fun getScriptKind(): ActorHelper.Kind

    abstract fun getWalkVariant(index: Int): Pair<Int, Int>

    /**
     * RANDOM drives playHeadAnimation, RANDOM_FORWARD drives playWalkSequence, and TARGET is
     * blended on track 4 by updateHeadTurn.
     */
    enum class HeadVariation {
        NONE, RANDOM, RANDOM_FORWARD, TARGET
    }


    companion object {
        val walkAnimNames: List<String> =
            listOf(
                "walk/0_to_45",
                "walk/0_to_from_45",
                "walk/0_to_90",
                "walk/0_to_from_90",
                "walk/45_to_0",
                "walk/45_to_90",
                "walk/90_to_0",
                "walk/90_to_45",
                "walk/from_45_to_0",
                "walk/from_45_to_from_90",
                "walk/from_90_to_0",
                "walk/from_90_to_from_45"
            )
        /**
         * Twenty-four names: all _left forms first, then all _right forms.
         */
        val walkAnimNamesBothSides =
            walkAnimNames.map { "${it}_left" } + walkAnimNames.map { "${it}_right" }
        /**
         * In each pair, index 0 is the _left clip and index 1 the _right clip; resetFrameOffset
         * uses that order to pick the frame offset index.
         */
        val walk0To45Sides = arrayListOf("walk/0_to_45_left", "walk/0_to_45_right")
        val walk0ToFrom45Sides = arrayListOf("walk/0_to_from_45_left", "walk/0_to_from_45_right")
        val walk0To90Sides = arrayListOf("walk/0_to_90_left", "walk/0_to_90_right")
        val walk0ToFrom90Sides = arrayListOf("walk/0_to_from_90_left", "walk/0_to_from_90_right")
        private val walk45To0Sides = arrayListOf("walk/45_to_0_left", "walk/45_to_0_right")
        private val walk45To90Sides = arrayListOf("walk/45_to_90_left", "walk/45_to_90_right")
        private val walk90To0Sides = arrayListOf("walk/90_to_0_left", "walk/90_to_0_right")
        private val walk90To45Sides = arrayListOf("walk/90_to_45_left", "walk/90_to_45_right")
        private val walkFrom45To0Sides = arrayListOf("walk/from_45_to_0_left", "walk/from_45_to_0_right")
        val walkFrom45ToFrom90Sides = arrayListOf("walk/from_45_to_from_90_left", "walk/from_45_to_from_90_right")
        private val walkFrom90To0Sides = arrayListOf("walk/from_90_to_0_left", "walk/from_90_to_0_right")
        private val walkFrom90ToFrom45Sides = arrayListOf("walk/from_90_to_from_45_left", "walk/from_90_to_from_45_right")
    }
}
