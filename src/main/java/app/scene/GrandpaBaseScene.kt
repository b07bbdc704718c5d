/*
 * Shared base for grandpa's scenes. It fixes his movement (no inertia, turn factor 0.6), loads the
 * umbrella props before start, hides them again on finish, and adjusts which clips count as moves
 * and how clips chain and blend. Subclasses queue ActorCommands. Each inner action here plays one
 * clip on track 0 and waits on that track through simpleStateUpdateWaitTrack. Opening the umbrella
 * fits it to the hand through the wait's callback, while closing clears the hand before its clip,
 * and a zero blend into umbrella/end_left makes the close start at once.
 */
package app.scene

import app.actor.command.ActorCommand
import app.grandpa.GrandpaAnimations
import app.grandpa.GrandpaState
import app.pig.PigSpine
import landscape.spine.SpineActor
import village.VillageArena
import village.walk.ActorHelper
import walker.HomeTransition

abstract class GrandpaBaseScene(id: String): ActorHelper(id) {
    companion object {
        private val headSlots = arrayOf(
                "head_3_2",
                "head_face",
                "head_face_back",
                "head_profil",
                "man_0006_ear",
                "man_0006_face",
                "man_0007_hare",
                "man_0008_head_shadow",
                "man_0009_head_back"
        );

        private val nakedSlots = arrayOf(
                "naked_flowers",
                "naked_gray",
                "naked_strip"
        );

        /**
         * Both getters return the shared arrays themselves, not copies.
         */
        fun getHeadSlots(): Array<String> {
            return headSlots;
        }

        fun getNakedSlots(): Array<String> {
            return nakedSlots;
        }
    }

    /**
     * Casts the scene's actor; any other actor type throws ClassCastException.
     */
    fun getGrandpaActor() = getActor() as GrandpaActor;

    /** The village that grandpa lives in: his house, grandma, the pig, the props of his scenes. */
    fun getVillage(): VillageArena = getLandscapeContext()

    /**
     * A grandpa scene queues its steps from its hooks (onStart, then onReset whenever its queue runs
     * empty) and ends with its FinishCommand, not when its queue runs out.
     */
    override fun buildScript() {
    }

    /** The scene loads its props (onPrepare) before it starts. */
    override fun onEnter() {
        onPrepare()
    }

    /** Leaves the house: grandpa comes out of the door into the scene, by the way out the index picks. */
    open fun enterScene(index: Int = 0) {
        enqueueCommand(HomeTransition.HomeOut(getGrandpaActor(), createHomeExit(index)))
    }

    /** The way out of the house for the index: grandpa's clip and the door's; a scene may have its own. */
    open fun createHomeExit(index: Int): Pair<String, String> = getGrandpaActor().createHomeOutAnimation(index)

    /** Goes home: grandpa goes into the house by the door, the way his actor does it. */
    fun createExitCommand(): HomeTransition.Behavior = getGrandpaActor().createHomeBehavior()

    protected val grandpaPose: GrandpaState get() = getGrandpaActor().grandpaState;

    private val umbrella: PigSpine get() = getVillage().getUmbrella();

    private val umbrellaPlayer get() = getVillage().getUmbrellaPlayer()

    init {
        motionState.setInertiaMode(SpineActor.InertiaMode.NO_INERTIA)
        setTurnFactor(0.6f)
    }

    protected fun playUmbrellaAnimation() {
        playAttachmentAnimation("umbrella", "animation", 1.0f);
    }

    private fun ignoreSpriteLoaded(sprite: SpineActor) {
    }

    private fun ignoreSpriteAdded(sprite: SpineActor) {
    }

    /**
     * After getting out of the water or after any extra move clip, going into walk/0 passes
     * through walk/start, and any other target from those clips gets no transition rather than the
     * parent's. Every other starting clip defers to super.
     */
    override fun getTransitionAnimations(animation1: String, animation2: String): Array<String>? {
        return if (animation1 == "swimming/get_out_of_water") {
            when {
                animation2 == "walk/0" -> {
                    arrayOf("walk/start");
                }
                else -> {
                    null
                }
            }
        } else if (GrandpaAnimations.getExtraMoveAnimations().contains(animation1)) {
            when {
                animation2 == "walk/0" -> {
                    arrayOf("walk/start");
                }
                else -> {
                    null
                }
            }
        } else {
            super.getTransitionAnimations(animation1, animation2);
        }
    }

    /**
     * The load callbacks do nothing, so both props are only loaded here.
     */
    override fun onPrepare() {
        super.onPrepare();
        umbrella.loadAndRun{ignoreSpriteLoaded(it)};
        umbrellaPlayer.loadAndRun{ignoreSpriteAdded(it)};
    }

    /**
     * Run, umbrella start and end, joy jump and stretch are added on top of the parent's set and
     * the extra move clips.
     */
    protected open override fun getMoveAnimations(): Set<String> {
        val runs = setOf("run/run", "umbrella/start_left", "umbrella/end_left", "joy/joy_jump", "stretch");
        return super.getMoveAnimations() + GrandpaAnimations.getExtraMoveAnimations() + runs;
    }

    override fun onFinish() {
        super.onFinish();
        umbrella.setVisible(false);
        getHands().clearItem("umbrella");
    }

    override fun getBlendTime(anim1: String, anim2: String): Float {
        return when (anim2) {
            "umbrella/end_left" -> 0.0f
            else -> super.getBlendTime(anim1, anim2)
        }
    }

    /**
     * Any clip whose name begins with home is refused here, whatever super would say.
     */
    override fun shouldPlayAnim(baseAnim: String): Boolean {
        if (baseAnim.startsWith("home")) {
            return false;
        }

        return super.shouldPlayAnim(baseAnim);
    }

    /**
     * Shows grandpa, plays umbrella/start_left once and waits on track 0; the umbrella goes into
     * the hand through openUmbrella, the callback given to the wait, not in execute.
     */
    inner class UmbrellaOpenAction: ActorCommand() {
        private val animation = "umbrellaOpen";

        override fun describe(): String {
            return animation
        }

        private fun openUmbrella(scene: GrandpaBaseScene) {
            scene.getHands().attachItemToHand2(0, 0, "umbrella", null, 0.0f, 0.93f);
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt, {openUmbrella(this@GrandpaBaseScene)});
        }

        override fun execute() {
            getActor().setVisible(true);
            getTrackQueue().play(0, "umbrella/start_left", false);
        }
    }

    /**
     * Plays stretch once on track 0 and ends with that track; stretch is also one of the move
     * clips in getMoveAnimations.
     */
    inner class StretchAction: ActorCommand() {
        private val animation = "stretch";

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt);
        }

        override fun describe(): String {
            return animation;
        }

        override fun execute() {
            getActor().setVisible(true);
            getTrackQueue().play(0, "stretch", false)
        }
    }

    /**
     * Takes the umbrella out of the hands before umbrella/end_left plays, and getBlendTime cuts
     * into that clip with no blend.
     */
    inner class UmbrellaCloseAction: ActorCommand() {
        private val animation = "umbrellaClose";

        override fun describe(): String {
            return animation;
        }

        override fun update(dt: Float) {
            simpleStateUpdateWaitTrack(0, dt);
        }

        override fun execute() {
            getActor().setVisible(true);
            getHands().clearItem("umbrella");
            getTrackQueue().play(0, "umbrella/end_left", false)
        }
    }
}
