/*
 * Runs a grandpa mini scene at an apple tree. onStart builds a random queue of kick, shake and
 * apple commands that depends on the current season, and each command plays an actor animation, a
 * matching tree animation and, in autumn or winter, an overlay animation, with sounds fired on
 * their "snd" events. The tree itself is the "tree_spn" child of the container, while treeActor is
 * a separate overlay spine created in onPrepare and kept one unit behind the actor in Z. Index
 * helpers turn a small action number into indexes of the three animation arrays for each season. A
 * "rain" event, heard once onStart registers the listener, replaces the queue with an umbrella and
 * exit sequence; onReset queues an exit and starts fading the overlay, and onFinish cancels the
 * sticky "tree_shake" activity and hides the overlay.
 */
package app.scene

import color.createColorTransform
import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import events.EventBus
import geom.Vector2
import geom.Vector3
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import landscape.spine.SpineActor
import village.walk.ActorHelper
import kotlin.math.exp

class GrandpaAppleTree : GrandpaBaseScene("grandpa_apple_tree"), EventBus.EventListener {

    /**
     * Overlay spine built in onPrepare; it is null until then, so every use goes through a safe
     * call. It is separate from the tree spine that findTreeActor looks up by name.
     */
    private var treeActor: SpineActor? = null
    /**
     * Actor animations indexed by action number: 0 kick, 1 shake, 2 mega shake, 3 juggle, 4 look
     * at the sky, 7 collection, 8 eat. Indexes 5 and 6 are the winter versions that adjustIndex
     * swaps in for 0 and 2.
     */
    private val mainAnimations = arrayOf("mini_scene/kick_the_apple_tree", "apple/shake_apple_tree", "apple/shake_apple_tree_mega", "apple/juggle apples", "mini_scene/look_in_the_sky", "mini_scene/kick_the_winter_tree", "mini_scene/shake_winter_tree_mega", "apple/collection", "apple/eat")
    /**
     * Tree animations chosen through getTreeAnimationIndex or ShakeMega2Action; index 8, "idle",
     * is set looping once an action's animations complete.
     */
    private val treeAnimations = arrayOf("kick_apple_tree", "shake_apple_tree", "shake_apple_tree_mega", "shake_apple_tree_mega2", "kick_autumn_tree", "shake_autumn_tree_mega", "kick_winter_tree", "shake_winter_tree_mega", "idle")
    /**
     * Set only by onReset; while it is true, update lowers the overlay's alpha on every call.
     */
    private var fading = false
    /**
     * Overlay animations indexed by getWinterIndex; index 2 is also the animation the overlay is
     * created with.
     */
    private val winterAnimations = arrayOf("kick_winter_tree", "shake_autumn_tree_mega", "shake_winter_tree_mega")
    /**
     * Seasons that allow the plain shake choice in onStart and that add the collection and
     * juggle-or-eat ending.
     */
    private val summerSeasons = listOf("summer")

    /**
     * Starts the overlay fade at once, then queues animation 2, the wait for the door, the exit
     * and the finish, in that order.
     */
    override fun onReset() {
        fading = true
        enqueueCommand(AnimateCommand(2))
        enqueueCommand(WaitDoorCommand())
        enqueueCommand(createExitCommand())
        enqueueCommand(FinishCommand())
    }

    override fun onPrepare() {
        super.onPrepare()
        playUmbrellaAnimation()
        // The overlay starts at scale 1; each action that shows it later rescales it to the
        // actor's scale.
        this.treeActor = createSpineActor("tree_add", winterAnimations[2], 1.0f)
    }

    /**
     * Acts only on "rain". When the current command is the home-in behavior or the finish, the
     * queue is left alone. Otherwise the queue is reset, which drops any pending tree actions, and
     * refilled with an umbrella sequence that ends in exit and finish. Unlike onReset, this path
     * does not set fading.
     */
    fun handleRainEvent(event: EventBus.Event) {
        if (event.type == "rain") {
            if (listOf(GrandpaActor.HomeInBehavior::class, FinishCommand::class).contains(this.getCommandQueue().currentType)) {
                return
            }
            this.getCommandQueue().reset()
            enqueueCommand(UmbrellaOpenAction())
            enqueueCommand(AnimateCommand(2))
            enqueueCommand(UmbrellaCloseAction())
            enqueueCommand(WaitDoorCommand())
            enqueueCommand(createExitCommand())
            enqueueCommand(FinishCommand())
        }
    }

    override fun resolveWalkAnim(walkAnim: String, reversed: Boolean): String? {
        if (this.mainAnimations.contains(walkAnim)) {
            // Animations in mainAnimations never get a walk rotation unless reversed is set, in
            // which case they use "rotation/0".
            return if (reversed) "rotation/0" else null
        }
        return super.resolveWalkAnim(walkAnim, reversed)
    }

    /**
     * Undoes what onStart set up: it cancels the "tree_shake" activity that onStart dispatched,
     * stops listening for rain and hides the overlay if it exists.
     */
    override fun onFinish() {
        super.onFinish()
        this.getActivityController().cancel("tree_shake")
        this.getActivityController().removeListener(this)
        getTreeSpineObject()?.setVisible(false)
    }

    /**
     * Every delivered value is cast to EventBus.Event; handleRainEvent then ignores any type other
     * than "rain".
     */
    override fun onEvent(value: Any) {
        handleRainEvent(value as EventBus.Event)
    }

    /**
     * Juggling (index 3) and eating (index 8) start with no blend and cut straight in from the
     * previous animation.
     */
    override fun getBlendTime(cur: String, next: String): Float {
        return if (next == mainAnimations[3] || next == mainAnimations[8]) {
            0.0f
        } else {
            super.getBlendTime(cur, next)
        }
    }

    /**
     * Builds the whole action queue up front from tick-source randomness and the season, then
     * announces the activity and subscribes to rain.
     */
    override fun onStart() {
        // With flag 1 the actor starts already at the tree, placed at node 8 with an offset of -1,
        // which matches the Z offset the actions ease toward. It looks at the sky first.
        if (hasFlag(1)) {
            this.setDirection2(1)
            this.setPositionToNodeWithOffset(8, Vector2(0.0f, -1.0f))
            this.enqueueCommand(TreeActionTask(4))
        } else {
            this.enterScene()
            if (this.grandpaPose.isActive() && !getGrandpaActor().hasAnySide()) {
                this.enqueueCommand(StretchAction())
            }
            this.enqueueCommand(AnimateCommand(8))
        }
        // The loop runs kickCount + 1 times because i is compared only after enqueuing. With
        // kickCount 2 there are three kicks, and each may be followed by a look at the sky.
        val kickCount = this.getTickSource().nextInt(1, 3)
        var i = 0
        if (kickCount >= 0) {
            while (true) {
                this.enqueueCommand(TreeActionTask(0))
                if (this.getTickSource().nextBoolean()) {
                    this.enqueueCommand(TreeActionTask(4))
                }
                if (i == kickCount) {
                    break
                }
                ++i
            }
        }
        // Winter applies createColorTransform(0.0f) to both apple slots, then queues shakeCount +
        // 1 plain shakes followed by one mega shake.
        if (this.getLandscapeView().getContext().getSeason().getId() == "winter") {
            this.getTreeSpine().setSlotColorTransform("apple_1", createColorTransform(0.0f))
            this.getTreeSpine().setSlotColorTransform("apple_2", createColorTransform(0.0f))
            val shakeCount = this.getTickSource().nextInt(1, 3)
            if (shakeCount >= 0) {
                i = 0
                while (true) {
                    this.enqueueCommand(TreeActionTask(1))
                    if (i == shakeCount) {
                        break
                    }
                    ++i
                }
            }
            this.enqueueCommand(TreeActionTask(2))
        } else if (listOf("spring", "naked").contains(this.getLandscapeView().getContext().getSeason().getId())) {
            this.getTreeSpine().setSlotColorTransform("apple_1", createColorTransform(0.0f))
            this.getTreeSpine().setSlotColorTransform("apple_2", createColorTransform(0.0f))
        } else {
            // Every other season gets actionCount + 1 random actions; an actionCount of 3 gives
            // four.
            val actionCount = this.getTickSource().nextInt(3, 6)
            if (actionCount >= 0) {
                i = 0
                while (true) {
                    // Choice 0, the plain shake, is allowed only in summer and becomes 1
                    // elsewhere. Outside summer, choices 0 and 1 therefore both queue the mega
                    // shake, and choice 2 always queues ShakeMega2Action.
                    var choice = this.getTickSource().nextInt(3)
                    if (choice == 0 && !summerSeasons.contains(this.getLandscapeView().getContext().getSeason().getId())) {
                        choice = 1
                    }
                    when (choice) {
                        0 -> {
                            this.enqueueCommand(TreeActionTask(1))
                        }

                        1 -> {
                            this.enqueueCommand(TreeActionTask(2))
                        }

                        2 -> {
                            this.enqueueCommand(ShakeMega2Action())
                        }
                    }
                    if (i == actionCount) {
                        break
                    }
                    ++i
                }
            }
            // Summer ends with collecting apples and then either juggling or eating. Indexes 3, 7
            // and 8 are all at least 3, so these actions leave the tree animation alone.
            if (summerSeasons.contains(this.getLandscapeView().getContext().getSeason().getId())) {
                this.enqueueCommand(TreeActionTask(7))
                if (this.getTickSource().nextBoolean()) {
                    this.enqueueCommand(TreeActionTask(3))
                } else {
                    this.enqueueCommand(TreeActionTask(8))
                }
            }
        }
        // Sticky event that marks the activity; onFinish cancels it by the same name. The rain
        // listener is added last, after super.onStart.
        this.getActivityController().dispatch(EventBus.Event("tree_shake", this, sticky = true))
        super.onStart()
        this.getActivityController().addListener("rain", this)
    }

    /**
     * While fading, alpha drops by dt/1000/12 per call. A dt of 500 lowers it by about 0.042, so a
     * drop of one full unit takes dt values summing to 12000.
     */
    override fun update(dt: Long) {
        super.update(dt)
        val dt2 = dt.toFloat() / 1000.0f
        val treeObj = getTreeSpineObject()
        if (fading && treeObj != null) {
            treeObj.setAlpha(treeObj.getAlpha() - (dt2 / 12.0f))
        }
    }

    /**
     * The main tree spine. This requires the container to hold a child named "tree_spn" that is a
     * SpineActor, because the cast is unchecked.
     */
    private fun getTreeSpine(): SpineObject {
        return findTreeActor().getSpineObject()
    }

    /**
     * The overlay spine, or null before onPrepare.
     */
    private fun getTreeSpineObject(): SpineObject? {
        return treeActor?.getSpineObject()
    }

    private fun findTreeActor(): SpineActor {
        var child = getContainer().getChildByName("tree_spn")
        return child as SpineActor
    }

    /**
     * Winter swaps the actor animation: 0 becomes 5 and 2 becomes 6. Every other index, and every
     * other season, passes through unchanged.
     */
    private fun adjustIndex(i: Int): Int {
        if (i != 0) {
            if (i == 2 && this.getLandscapeView().getContext().getSeason().getId() == "winter") {
                return 6
            }
        } else if (this.getLandscapeView().getContext().getSeason().getId() == "winter") {
            return 5
        }
        return i
    }

    /**
     * Picks the overlay animation, or -1 for none. In winter, 0 and 1 map to 0; 2 and 3 map to 1
     * in autumn and to 2 in winter. Example: an autumn kick (0) gives -1, so no overlay plays.
     */
    private fun getWinterIndex(i: Int): Int {
        if (i != 0) {
            if (i != 1) {
                if (2 <= i && i < 4) {
                    val n = this.getLandscapeView().getContext().getSeason().getId()
                    if (n == "autumn") {
                        return 1
                    }
                    if (n == "winter") {
                        return 2
                    }
                }
            } else if (this.getLandscapeView().getContext().getSeason().getId() == "winter") {
                return 0
            }
        } else if (this.getLandscapeView().getContext().getSeason().getId() == "winter") {
            return 0
        }
        return -1
    }

    /**
     * Maps an action to a tree animation. 0 becomes 4 in autumn or 6 in winter; 2 and 3 become 5
     * in autumn or 7 in winter. Otherwise the index comes back as is, so a summer 2 stays 2 and 1
     * is always 1.
     */
    private fun getTreeAnimationIndex(i: Int): Int {
        if (i != 0) {
            if (2 <= i && i < 4) {
                val n = this.getLandscapeView().getContext().getSeason().getId()
                if (n == "autumn") {
                    return 5
                }
                if (n == "winter") {
                    return 7
                }
            }
        } else {
            val n2 = this.getLandscapeView().getContext().getSeason().getId()
            if (n2 == "autumn") {
                return 4
            }
            if (n2 == "winter") {
                return 6
            }
        }
        return i
    }

    /**
     * One queued action chosen by number. Numbers below 3 also animate the tree; higher numbers
     * animate only the actor.
     */
    inner class TreeActionTask(private val shakeIndex: Int) : ActorCommand() {
        private val label = "action($shakeIndex)"
        
        override fun execute() {
            // Writes zero into the X and Z entries of the current velocity's component array and
            // leaves Y as it was.
            val transform = getMotionState().getVelocity()
            val v0 = Vector2(0.0f)
            transform.getComponents()[0] = v0.getCoords()[0]
            transform.getComponents()[2] = v0.getCoords()[1]


            // Worked example, a winter kick: shakeIndex 0 becomes 5, which plays
            // "mini_scene/kick_the_winter_tree" with kick.ogg. The tree gets index 6 and the
            // overlay index 0, both "kick_winter_tree".
            val index = adjustIndex(shakeIndex)
            // play may return null; in that case no sound listener is attached.
            val event = getTrackQueue().play(0, mainAnimations[index], false)
            // Each actor animation gets its own sound on its named "snd" event.
            // Indexes not listed here play no sound from the actor track.
            when (index) {
                1 -> {
                    event?.setListener { _, type, _, eventName ->
                        if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                            val soundChannel = getController().playSoundFile("treeshake.ogg")
                            getController().setChannelVolume(soundChannel)
                        }
                    }
                }

                2, 6 -> {
                    event?.setListener { _, type, _, eventName ->
                        if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                            val soundChannel = getController().playSoundFile("treeshake2.ogg")
                            getController().setChannelVolume(soundChannel)
                        }
                    }
                }

                0,5 -> {
                    event?.setListener { _, type, _, eventName ->
                        if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                            val soundChannel = getController().playSoundFile("kick.ogg")
                            getController().setChannelVolume(soundChannel)
                        }
                    }
                }
            }
            // The tree animation goes on the tree's track 0 without looping, and its own "snd"
            // event plays kick2.ogg for every kind of action.
            if (shakeIndex < 3) {
                val treeAnimationIndex = getTreeAnimationIndex(shakeIndex)
                getTreeSpine().setAnimation(0, treeAnimations[treeAnimationIndex], false, false).setListener { _, type, _, eventName ->
                    if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                        val soundChannel = getController().playSoundFile("kick2.ogg")
                        getController().setChannelVolume(soundChannel)
                    }
                }

                val winterIndex = getWinterIndex(shakeIndex)
                // The overlay is shown only for seasons that have an overlay index, and it is
                // scaled like the actor.
                if (winterIndex >= 0) {
                    treeActor?.setVisible(true)
                    treeActor?.setScale(getActor().getScale())
                    getTreeSpineObject()?.setAnimation(0, winterAnimations[winterIndex], false, false)
                }
            }
        }


        override fun describe(): String {
            return label
        }

        /**
         * Each call pulls X and Z toward node 8 by a factor of exp(-2*delta), with Z one unit
         * below the node's second coordinate. A delta of 0.5 leaves about 37% of the gap, so 10
         * units shrink to about 3.7. Velocity is scaled by 0.7 on every call, whatever delta is.
         */
        override fun update(delta: Float) {
            // Ease the actor toward node 8 and damp its velocity while the shake plays
            val target = getNavigation().getNode(8).getPosition()
            getActor().setWorldX(target.getCoords()[0] + (getActor().getWorldX() - target.getCoords()[0]) * exp((-delta * 2.0f).toDouble()).toFloat())
            getActor().setWorldZ(target.getCoords()[1] - 1.0f + (getActor().getWorldZ() - (target.getCoords()[1] - 1.0f)) * exp((-delta * 2.0f).toDouble()).toFloat())
            getMotionState().setVelocity(Vector3(getMotionState().getVelocity().getComponents()[0] * 0.7f, getMotionState().getVelocity().getComponents()[1] * 0.7f, getMotionState().getVelocity().getComponents()[2] * 0.7f))
            // The condition holds only when both the actor's and the tree's track 0 are complete
            // or empty; at that point the tree switches to a looping "idle".
            moveUntil(delta) {
                val trackEntry = getSpineActor().getTrackEntries().get(0)
                val tree = getTreeSpine()
                var track = tree.getState().getCurrent(0)
                if ((trackEntry != null && !trackEntry.isComplete()) || (track != null && !track.isComplete())) {
                    return@moveUntil false
                }
                getTreeSpine().setAnimation(0, treeAnimations[8], true, false)
                return@moveUntil true
            }
            // The overlay follows the actor on every call, one unit lower in Z.
            treeActor?.setWorldX(getActor().getWorldX())
            treeActor?.setWorldY(getActor().getWorldY())
            treeActor?.setWorldZ(getActor().getWorldZ() - 1.0f)
        }
    }
    
    /**
     * Works like TreeActionTask(2), except that outside autumn and winter the tree plays index 3,
     * "shake_apple_tree_mega2", instead of index 2.
     */
    inner class ShakeMega2Action : ActorCommand() {
        private val label = "shakeMega2"
        
        override fun execute() {
            val transform = getMotionState().getVelocity()
            val v0 = Vector2(0.0f)
            transform.getComponents()[0] = v0.getCoords()[0]
            transform.getComponents()[2] = v0.getCoords()[1]

            val index = adjustIndex(2)
            val event = getTrackQueue().play(0, mainAnimations[index], false)
            event?.setListener { _, type, _, eventName ->
                if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                    val soundChannel = getController().playSoundFile("treeshake2.ogg")
                    getController().setChannelVolume(soundChannel)
                }
            }
            
            val season = getLandscapeView().getContext().getSeason().getId()
            var animationIndex = 3
            if (season == "autumn") {
                animationIndex = 5
            } else if (season == "winter") {
                animationIndex = 7
            }

            getTreeSpine().setAnimation(0, treeAnimations[animationIndex], false, false).setListener { _, type, _, eventName ->
                if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                    val soundChannel = getController().playSoundFile("kick2.ogg")
                    getController().setChannelVolume(soundChannel)
                }
            }

            val winterIndex = getWinterIndex(2)
            if (winterIndex >= 0) {
                treeActor?.setVisible(true)
                treeActor?.setScale(getActor().getScale())
                getTreeSpineObject()?.setAnimation(0, winterAnimations[winterIndex], false, false)
            }
        }

        override fun describe(): String {
            return label
        }

        /**
         * Same steps as TreeActionTask.update: ease toward node 8, damp the velocity, wait for
         * both tracks to finish, then idle the tree and move the overlay.
         */
        override fun update(delta: Float) {
            // Ease the actor toward node 8 and damp its velocity while the shake plays
            val target = getNavigation().getNode(8).getPosition()
            getActor().setWorldX(target.getCoords()[0] + (getActor().getWorldX() - target.getCoords()[0]) * exp((-delta * 2.0f).toDouble()).toFloat())
            getActor().setWorldZ(target.getCoords()[1] - 1.0f + (getActor().getWorldZ() - (target.getCoords()[1] - 1.0f)) * exp((-delta * 2.0f).toDouble()).toFloat())
            getMotionState().setVelocity(Vector3(getMotionState().getVelocity().getComponents()[0] * 0.7f, getMotionState().getVelocity().getComponents()[1] * 0.7f, getMotionState().getVelocity().getComponents()[2] * 0.7f))
            moveUntil(delta) {

                val trackEntry = getSpineActor().getTrackEntries().get(0)
                val tree = getTreeSpine()
                var track = tree.getState().getCurrent(0)
                if ((trackEntry != null && !trackEntry.isComplete()) || (track != null && !track.isComplete())) {
                    return@moveUntil false
                }
                getTreeSpine().setAnimation(0, treeAnimations[8], true, false)
                return@moveUntil true
            }
            treeActor?.setWorldX(getActor().getWorldX())
            treeActor?.setWorldY(getActor().getWorldY())
            treeActor?.setWorldZ(getActor().getWorldZ() - 1.0f)
        }
    }

companion object {

}
}
