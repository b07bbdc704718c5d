/*
 * Runs a dog that roams the village levels. On each scene update it picks a bench activity, a dig
 * near its spot or a walk, and when its actor exits the screen it chooses the next level to head
 * for, coming back in through repositionActor. onStart hooks the "beware_road" event and the
 * actor's exit signal, and onFinish removes both and clears dog.isLocked. That lock steers both
 * updateScene and chooseNextActivity: a locked dog walks about, may bury its bone and leaves, then
 * goes to another spot level. Play requests come in through handleActivityRequest, and playDemoDig
 * stages a dig directly.
 */
package dog

import animal.GoTargetScript
import animal.TargetScriptAnimal
import animal.TargetSeeker
import app.actor.command.ActorCommand
import app.actor.command.AnimationAction
import app.actor.command.GoCommand
import app.actor.command.GoneCommand
import app.actor.command.SetMode
import app.arena.Level
import geom.Vector2
import events.ActivityKeys
import events.EventBus
import interactions.InteractionGrandpaDogPlay
import landscape.spine.SpineActor
import village.level.VillageLevel.LevelType
import math.MathUtils
import math.Range
import rs.core.logDebug
import rs.lib.mp.gl.actor.Actor2dEvent
import time.Clock
import util.AnimationScheduler
import village.ActivityOutcome
import village.BikeBehaviorBase
import village.PlayerRole
import village.ScriptSpineActor
import village.Target
import kotlin.math.abs
import kotlin.math.sign
import kotlin.random.Random

/**
 * startAction runs once from onStart, unless a pending target was set, in which case startAction
 * has to be null.
 */
class GrandpaDogScript(private var startAction: ((GrandpaDogScript) -> Unit)? = null) : DogBase(), EventBus.EventListener {
    private val activityHelper = TargetSeeker(this)
    /**
     * Set through setPendingTarget before the script starts; onStart applies it instead of running
     * startAction.
     */
    private var pendingTarget: Target? = null
    /**
     * Dig target kept between updateScene calls while the seeker finds something for it; cleared
     * when a bench activity wins or the seeker finds nothing.
     */
    private var cachedTarget: Target? = null

    /** The dog's own place: the yard, where it comes back to between its walks. */
    val activityState = ActivityState()

    /** The side of its spot that the dog keeps to, and walks in from: 1 left, 2 right. */
    var side = if (Random.nextBoolean()) 1 else 2

    val spot: Spot
        get() = activityState.spot

    /** The level the dog is at. */
    val location: Level.LevelId
        get() = dog.level

    /** The actor that the script moves about: the dog. */
    val grandpa: DogActor
        get() = dog

    inner class ActivityState {
        var spot = Spot(LevelType.BACKYARD)
    }

    /** A place at a level, in view: the dog digs and idles about it, on its side. */
    inner class Spot(val location: LevelType) {
        /**
         * Puts the point 40% of the way from the side-1 off-viewport x to the side-2 one, or 60%
         * for side 2, using the level's scale. With those x values at -500 and 500, side 1 gives
         * -100 and side 2 gives 100.
         */
        fun getOffset(side: Int): Float {
            val z = villageMap.getLevel(location).scale
            val left = dog.getOffViewportWorldX(1, z)
            return left + (dog.getOffViewportWorldX(2, z) - left) * (if (side == 2) 0.6f else 0.4f)
        }
    }

    /** The dog comes into the yard at its spot's level, from the side it keeps to. */
    fun addEntrance() {
        dog.level = spot.location
        dog.direction = side
        enterScreen()
        logDebug("dog: comes into the yard at the " + spot.location.getName() + ", x=" + dog.worldX)
    }

    /** Walks off to the location's level and comes back in there. */
    private fun goToLocation(location: LevelType) {
        walkToLevelInDirection(location, dog.direction, null)
    }

    private fun goToLocationThen(location: Level.LevelId, then: () -> Unit) {
        walkToLevelInDirection(location, dog.direction, then)
    }

    private fun goToLocationFacing(location: LevelType, direction: Int, then: () -> Unit) {
        walkToLevelInDirection(location, direction, then)
    }

    /** Placed off the screen by repositionActor: the dog walks in. */
    private fun onRepositioned() {
        enterScreen()
    }

    /** A car comes: a dog on the road leaves it the way it faces, and comes back elsewhere. */
    private fun onBewareRoad() {
        // Only a dog on ROAD reacts; its queue is cleared first, so the walk-away replaces
        // whatever it was doing.
        if (dog.level != LevelType.ROAD) return
        commandQueue.clear()
        commandQueue.ensureCurrentStarted()
        enqueueCommand(WalkAwayCommand(dog.direction))
    }

    /** The dog idles about where it stands. */
    fun IdleScript(): ScriptSpineActor = DogIdleScript()

    /** Walks off the screen in the direction and leaves the landscape. */
    inner class WalkAwayCommand(private val direction: Int) : ActorCommand() {
        override fun describe(): String = "walkAway(" + MathUtils.directionName(direction) + ")"

        override fun execute() {
            val x = dog.getOffViewportWorldX(direction)
            // Queues walk mode, a walk to the off-screen x at the dog's current z, then
            // GoneCommand; this command finishes at once so those three run next.
            actor.commandQueue.insertCommands(0, listOf(SetMode("walk"), GoCommand(Vector2(x, dog.worldZ)), GoneCommand()))
            finish()
        }
    }

    companion object {
        /**
         * Levels a locked dog moves between; chooseNextActivity drops the current one, so the dog
         * picks another.
         */
        private val spotTypes = listOf(LevelType.ROAD, LevelType.TREE, LevelType.BACKYARD)
    }

    private fun createDigActivity(): Target {
        val offset = spot.getOffset(side)
        val location = spot.location
        return DigSpineActorFactory(offset, this, location)
    }

    /**
     * Order matters: a locked dog only walks or exits, a bench activity beats digging, and a dig
     * target the seeker can't serve is still walked to directly.
     */
    override fun updateScene() {
        if (dog.isLocked) {
            val start = dog.getViewportWorldXRange().start
            // The product is positive when the dog's x lies beyond the viewport range start on the
            // side its direction sign points to. For example, sign 1, x 300 and start 100 give
            // 200, so the dog exits.
            if (MathUtils.directionSign(dog.direction) * (dog.worldX - start) > 0f) {
                addScript(ExitScript())
                return
            }
            startWalkSequence()
            return
        }
        val activity = chooseBenchActivity()
        if (activity != null && activity.isAvailable()) {
            cachedTarget = null
            addScript(GoTargetScript(activity))
            return
        }
        var target = cachedTarget
        if (target == null) {
            target = createDigActivity()
            cachedTarget = target
        }
        val searchResult = activityHelper.findTarget(target)
        if (searchResult != null) {
            // The target stays cached, and the follow-up turns the finished go into an idle walk.
            enqueueCommandThen(GoTargetScript(searchResult)) {
                this.onInteractionEvent(it)
            }
            return
        }
        cachedTarget = null
        addScript(GoTargetScript(target))
    }

    private fun onInteractionEvent(script: ScriptSpineActor) {
        // A cancelled go leads to nothing more.
        if (script.isCancelled) return
        addScript(DogIdleWalk())
    }

    private fun repositionAfterActivity(script: GrandpaDogScript) {
        script.repositionActor()
    }

    private fun startBoneDig(script: GrandpaDogScript, boneLocation: DogActor.BoneData) {
        script.addScript(BoneDigScene(boneLocation))
    }

    private fun markActivityDone(script: GrandpaDogScript) {
        // Locks the dog; the next updateScene then takes the walk-or-exit path.
        script.dog.isLocked = true
    }

    private fun startChestDig(script: GrandpaDogScript) {
        script.addScript(BoneDigScene(dog.BoneData(-470f, LevelType.TREE)).also { it.setUseChest(true) })
    }

    // random x inside the viewport, shifted ahead of the dog towards the side
    private fun pickWalkX(): Float {
        val vpRange = getViewportBounds()
        val dest = dog.worldX + MathUtils.directionSign(side) * 40f
        // For side 2 the lower bound rises to dest, and for side 1 the upper bound falls to it.
        // For example, range 50..950, x 400 and a sign of 1 give dest 440, so side 2 picks from
        // 440..950. A side-2 dest at or below min leaves the range as it is.
        if (side == 2) {
            if (dest - vpRange.min > 0f) {
                vpRange.min = dest
            }
        } else if (vpRange.max - dest > 0f) {
            vpRange.max = dest
        }
        return AnimationScheduler.randomInRange(vpRange)
    }

    private fun startWalkSequence() {
        val x = pickWalkX()
        // Three scripts are added in turn: a walk to the picked x on the current level, a possible
        // bone burial, then idling.
        addScript(GoTargetScript(Target(x, dog.level)))
        // Half the time the dog buries the bone it carries where it stopped.
        if (Random.nextBoolean()) addScript(DogDigBone())
        addScript(DogIdleScript())
    }

    private fun startPlayActivity(activityId: String) {
        dog.startActivity(activityId)
        // The cast expects the current interaction to be an InteractionGrandpaDogPlay and throws
        // otherwise.
        val interaction = scene.interactionController.currentInteraction as InteractionGrandpaDogPlay
        val direction = interaction.direction
        val dirSign = MathUtils.directionSign(direction)
        val target = interaction.DogTarget()
        target.direction = MathUtils.flipDirection(direction)
        target.reversed = true
        target.enabled = true
        val worldX = dog.worldX
        val interactionX = interaction.worldX
        val signAsFloat = dirSign.toFloat()
        // Checks that the dog stands more than 150 units past the interaction on its direction's
        // side; if not, the target moves 200 units out at the dog's z. For example, sign 1,
        // interaction x 0 and dog x 100 give -50, sign -1, so the target goes to 200. A gap under
        // one unit truncates to 0 and also moves it.
        if ((worldX - (interactionX + 150f * signAsFloat)).toInt().sign != dirSign) {
            target.worldX = interaction.worldX + signAsFloat * 200f
            target.worldZ = dog.worldZ
        }
        addScript(GoTargetScript(target))
    }

    /**
     * A locked dog walks to a random other spot level with no follow-up. Otherwise the rolls come
     * one after the other: 10% for the bone dig, or with no bone a walk to ROAD that locks the
     * dog. Next, 1% of the rest (0.9% overall) sends it to the chest on TREE facing 2. Failing
     * both, it heads back to its spot, walking the other way 10% of the time, with repositionActor
     * as the follow-up.
     */
    private fun chooseNextActivity() {
        if (dog.isLocked) {
            val locations = spotTypes.toMutableList()
            locations.remove(dog.level)
            goToLocation(AnimationScheduler.randomItem(locations))
            return
        } else {
            if (Random.nextFloat() < 0.1f) {
                val boneLocation = dog.bone
                if (boneLocation != null) {
                    goToLocationThen(boneLocation.level) {
                        startBoneDig(this, boneLocation)
                    }
                } else {
                    goToLocationThen(LevelType.ROAD) {
                        markActivityDone(this)
                    }
                }
                return
            }
            if (Random.nextFloat() < 0.01f) {
                goToLocationFacing(LevelType.TREE, 2) {
                    startChestDig(this)
                }
                return
            }
        }
        val location = activityState.spot.location
        val direction = grandpa.direction
        val walkDirection = if (Random.nextFloat() < 0.1f) MathUtils.flipDirection(grandpa.direction) else direction
        goToLocationFacing(location, walkDirection) {
            repositionAfterActivity(this)
        }
    }

    // viewport x range, inset by 50 from both sides
    private fun getViewportBounds(): Range {
        // Builds a new Range on every call, so pickWalkX may narrow it.
        val left = dog.getViewportSideWorldX(1)
        val right = dog.getViewportSideWorldX(2)
        return Range(left + 50f, right - 50f)
    }

    private fun chooseBenchActivity(): BikeBehaviorBase? {
        return if (location == LevelType.BENCH) {
            pickIdleActivity()
        } else null
    }

    private fun pickIdleActivity(): TargetScriptAnimal? {
        if (eventBus.has("music_play")) {
            return MusicBenchAction(this)
        }
        val activities = ArrayList<DogHumanBehavior>()
        for (role in PlayerRole.entries) {
            // Each role needs its key on the event bus and an idle time over a threshold drawn
            // anew for each role: Random.nextInt(10, 100) times 1000, so 10000 to 99000.
            if (eventBus.has(ActivityKeys.forRole(role)) && Clock.now() - dog.idleDelay > Random.nextInt(10, 100) * 1000L) {
                activities.add(DogHumanBehavior(role, this))
            }
        }
        // Checked after the loop, so every role that qualifies has its chance.
        if (activities.isNotEmpty()) {
            return AnimationScheduler.randomOf(*activities.toTypedArray())
        }
        return null
    }

    /**
     * Undoes what onStart registered and lifts the lock.
     */
    override fun onFinish() {
        eventBus.removeListener("beware_road", this)
        spineActor.onExit.remove(::onExited)
        dog.isLocked = false
    }

    fun repositionActor() {
        if (!grandpa.isHidden()) {
            grandpa.show()
            grandpa.direction = if (tickSource.nextBoolean()) 1 else 2
            grandpa.level = activityState.spot.location
        }
        grandpa.setVisible(true)
        // Any of the three bench events overrides the spot level set above.
        if (eventBus.has("music_play")) {
            grandpa.level = LevelType.BENCH
        } else if (eventBus.has("grandpa_bench")) {
            grandpa.level = LevelType.BENCH
        } else if (eventBus.has("grandma_bench")) {
            grandpa.level = LevelType.BENCH
        }
        // Placed off the viewport on the side opposite its direction before enterScreen runs.
        grandpa.worldX = grandpa.getOffViewportWorldX(MathUtils.flipDirection(grandpa.direction))
        onRepositioned()
    }

    override fun onEvent(event: Any?) {
        handleEvent(event as EventBus.Event)
    }

    override fun onStart() {
        // Fails with IllegalStateException unless the landscape actor's scale matches this value
        // within 1e-6.
        check(abs(getLandscapeActor().scale - 0.09374999f) < 1.0E-6f)
        eventBus.addListener("beware_road", this)
        spineActor.onExit.add(::onExited)
        val pendingTarget = pendingTarget
        if (pendingTarget != null) {
            // A pending target and a startAction exclude each other. The target is applied to the
            // landscape actor, and only a BikeBehaviorBase also gets its behaviour script added.
            check(startAction == null)
            resetActivity()
            pendingTarget.apply(getLandscapeActor())
            if (pendingTarget is BikeBehaviorBase) {
                val script = pendingTarget.createBehavior(grandpa)
                addScript(script)
            }
            return
        }
        startAction?.invoke(this)
    }

    fun handleEvent(event: EventBus.Event) {
        if (isDebugEnabled() || spineActor.isDebugTracks()) {
            logDebug("===" + getLandscapeActor().name + ".onEvent(" + event.type + ")")
        }
        if (event.type == "beware_road") {
            onBewareRoad()
        }
    }

    fun setPendingTarget(target: Target?) {
        pendingTarget = target
    }

    fun onExited(e: Actor2dEvent) {
        // The leaving command never ends by itself: it is ended here, and what comes next follows.
        commandQueue.ensureCurrentStarted()
        // Hidden before the next walk is chosen.
        grandpa.setVisible(false)
        chooseNextActivity()
    }

    override fun handleActivityRequest(activityId: String): ActivityOutcome {
        // Any activity already in progress rejects the request; unknown ids pass instead of being
        // refused.
        return if (dog.hasActivity()) {
            ActivityOutcome.REJECT
        } else {
            when (activityId) {
                "play_dog_stick", "dog_eats_sausage", "dog_eats_sausage" -> {
                    clearActivity()
                    startPlayActivity(activityId)
                    ActivityOutcome.ACCEPT
                }
                else -> ActivityOutcome.PASS
            }
        }
    }

    fun playDemoDig(demoBone: String) {
        resetActivity()
        // "chest" stages the dog on TREE facing 1 beside the fixed chest x. Any other name puts it
        // on ROAD facing a random way, 40 units behind the viewport range position, and unknown
        // names get the plain bone scene.
        val isChest = demoBone == "chest"
        if (isChest) {
            dog.direction = 1
            dog.level = LevelType.TREE
            dog.worldZ = dog.currentLevel.scale
            dog.worldX = -470f - MathUtils.directionSign(dog.direction) * 40f
            playScene("scene/digs/chest")
            return
        }
        dog.level = LevelType.ROAD
        dog.direction = if (Random.nextBoolean()) {
            1
        } else {
            2
        }
        val vpRange = getViewportBounds()
        dog.worldX = vpRange.position - MathUtils.directionSign(dog.direction) * 40f
        if (demoBone == "dinoSkull") {
            enqueueCommand(DinoSkullScene())
        } else if (demoBone == "helmet") {
            playScene("scene/digs/makedonian_helm")
        } else {
            addScript(DogBoneStart())
        }
    }

    /**
     * Dig target at the spot's offset and level; the behaviour it starts is a DigActivityAction.
     */
    private class DigSpineActorFactory
    constructor(
        offset: Float,
        grandpa: GrandpaDogScript,
        location: LevelType
    ) :
        BikeBehaviorBase(offset, location) {
        private var grandpa: GrandpaDogScript
        override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
            return DigActivityAction(grandpa)
        }

        init {
            this.grandpa = grandpa
        }

        inner class DigActivityAction(private val grandpa: GrandpaDogScript) : ScriptSpineActor() {
            override fun onStart() {
                // 70% of the time the dog idles where it is, otherwise it walks away opposite its
                // side; the script finishes at once either way.
                if (Random.nextFloat() < 0.7f) {
                    grandpa.addScript(grandpa.IdleScript())
                } else {
                    grandpa.enqueueCommand(grandpa.WalkAwayCommand(MathUtils.flipDirection(grandpa.side)))
                }
                finish()
            }
        }
    }

    private inner class BoneDigScene(private val boneLocation: DogActor.BoneData) : DogBase() {
        private var useChest = false
        fun setUseChest(useChest: Boolean) {
            this.useChest = useChest
        }

        override fun onStart() {
            // Stops 40 units short of the bone's x on the side the dog faces from.
            val bone =
                Target(boneLocation.offsetX - MathUtils.directionSign(dog.direction) * 40f, dog.level)
            bone.reversed = true
            addScript(GoTargetScript(bone))
            if (useChest) {
                playScene("scene/digs/chest")
            } else {
                // Rare finds come up in 10% of digs, split evenly between the dino skull and the
                // helmet, so 5% each.
                if (Random.nextFloat() < 0.1f) {
                    if (Random.nextFloat() < 0.5f) {
                        enqueueCommand(DinoSkullScene())
                    } else {
                        playScene("scene/digs/makedonian_helm")
                    }
                } else {
                    addScript(DogBoneStart())
                }
            }
            checkFinish()
        }
    }

    inner class DinoSkullScene : AnimationAction("scene/digs/dino_scull") {
        init {
            // The callback is handed a name; only "snd" plays the sound, at volume 4.
            setCallback {
                playSkullSound(this@GrandpaDogScript, it)
            }
        }

        private fun playSkullSound(script: GrandpaDogScript, name: String) {
            if (name == "snd") {
                script.controller.playSound("core/dog-05", volume = 4f)
            }
        }
    }
}
