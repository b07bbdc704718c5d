/*
 * Runs grandpa's ice fishing. onStart starts the fishing activity, brings him to node 40 and
 * queues the start, drilling and start_2 clips. From then on, each onReset picks the next step at
 * random until 180 seconds have passed, when the finish sequence sends him home. fishName carries
 * the catch drawn in FishingAction's execute over to its update, which makes the gold fish glow.
 * Through the event bus, an interaction request from a GrandpaFisherScript while he sleeps makes
 * him keep sleeping.
 */
package app.scene

import app.actor.command.ActorCommand
import app.actor.command.AnimateCommand
import app.actor.command.AnimationAction
import app.actor.command.FinishCommand
import app.actor.command.WaitDoorCommand
import app.cat.GrandpaFisherScript
import events.EventBus
import geom.ColorTransform as Color
import geom.WorldConfig
import geom.Vector2
import math.ColorMath as ColorTransforms
import math.Easing
import kotlin.random.Random
import landscape.spine.SpineActor
import village.ScriptSpineActor
import village.walk.ActorHelper

class GrandpaWinterFishingScene : GrandpaBaseScene("grandpa_winter_fishing"), EventBus.EventListener {
    inner class FishingFailAction(private val animationName: String): AnimationAction(animationName) {
        private val name = "fishingFail";

        override fun describe(): String {
            return name;
        }

        override fun execute() {
            super.execute();
            var junk: String;
            if (animationName == "winter_fishing/fail_cola") {
                junk = "cola";
            } else {
                junk = GrandpaFishingScene.junkItems.random(Random);
            }
            spineObject.setAttachment("garbage", junk);
        }
    }

    inner class FishingAction(private val animation: String): ActorCommand() {
        private val label = "action(" + animation + ")";

        override fun describe(): String {
            return label;
        }

        private fun addBucketIfFinished(action: FishingAction, scene: GrandpaWinterFishingScene) {
            val animation = action.animation;
            if (animation == "winter_fishing/finish") {
                scene.getHands().attachItemToHand2(1, 1, "bucket", null, 0.0f, 1.0f, Vector2(0.0f, -40.0f))
            }
        }

        override fun update(dt: Float) {
            val animation = animation;
            // Only a catch named gold_fish glows; execute of the same action sets fishName.
            if (animation == "winter_fishing/success" && fishName == "gold_fish") {
                // gold fish glow
                val len = 185.0f/30.0f;
                val track0 = checkNotNull(spineActor.trackEntries[0])
                var revealK: Float;

                val mul = 0.5f;
                revealK = Easing.ease(elapsedTime, 60.0f, mul);

                // base color
                var base = ColorTransforms.copy(spineObject.requestColorTransform())
                landscapeView.getContext().updateColorTransform(base, getActor().getDistanceMeters(), "light");

                // The lit base colour takes revealK as its alpha, so the fish fades in as the
                // eased elapsed time grows.
                var modulation = Color(1.0f, 1.0f, 1.0f, revealK)
                base = ColorTransforms.multiply(base, modulation)

                val animationTime = track0.getTrackTime();
                if (animationTime < len) {
                    // The glare gets the same colour with three quarters of its alpha.
                    var baseRed = Color(1.0f, 1.0f, 1.0f, 0.75f)
                    val glare = ColorTransforms.multiply(base, baseRed)
                    spineObject.setSlotColorTransform("fish", base, true)
                    spineObject.setSlotColorTransform("fx_0003_glare_3", glare, true)
                }

                var a = 64.0f/30.0f
                var b = 213.0f/30.0f
                // fade runs from 0 at 64/30 ≈ 2.13 s to 1 at 213/30 = 7.1 s of track time. At 4.62
                // s it is about 0.5, so with revealK 1 the tint's alpha is 0.25. The lines below
                // then add 0.25 red, 0.225 green and 0.075 blue to the ground-lit colour.
                var fade = WorldConfig.inverseLerp(animationTime, a, b)
                val sunMod = Color(1.0f, 0.9f, 0.3f, revealK * fade * 0.5f)

                base = spineObject.requestColorTransform()
                landscapeView.getContext().updateColorTransform(base, getActor().getDistanceMeters(), "ground");

                base.set(0, base.get(0)+sunMod.getData().get(0)*sunMod.getData().get(3))
                base.set(1, base.get(1)+sunMod.getData().get(1)*sunMod.getData().get(3))
                base.set(2, base.get(2)+sunMod.getData().get(2)*sunMod.getData().get(3))

                spineObject.applyColorTransform();
            }

            // On the finish clip, the callback puts the bucket back in the hand at offset (0,
            // -40), as in onStart.
            simpleStateUpdateWaitTrack(0, dt, {addBucketIfFinished(this, this@GrandpaWinterFishingScene)});
        }

        override fun execute() {
            getTrackQueue().play(0, animation, false)
            if (animation == "winter_fishing/start") {
                // onStart puts the bucket in the hand straight away, before its queue runs; the
                // start clip takes it back out.
                getHands().clearItem("bucket");
            } else if (animation == "winter_fishing/success") {
                fishName = GrandpaFishingScene.fishTypes.random(Random);
                spineObject.setAttachment("fish", fishName)
                if (fishName == GrandpaFishingScene.fishTypes.last()) {
                    spineObject.setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                }
            }
        }
    }

    inner class FishingSleepAction: AnimationAction("winter_fishing/sleep/default") {
        private val animationName = "winter_fishing/sleep/default"
        override fun describe(): String {
            return animationName;
        }

        override fun execute() {
            getSoundPlayer().playSound("snore.ogg");
            super.execute();
        }
    }

    private var fishName = ""
    /**
     * Set by an interaction request and never cleared here, so from then on every reset while
     * asleep sleeps again.
     */
    private var interacted = false;

    private fun runFinishSequence() {
        enqueueCommand(FishingAction("winter_fishing/finish"));
        enqueueCommand(AnimateCommand(2));
        enqueueCommand(WaitDoorCommand());
        enqueueCommand(createExitCommand());
        enqueueCommand(FinishCommand());
    }

    override fun onReset() {
        // Checked before the sleep branch, so the time limit ends the scene even while he sleeps.
        if (elapsedTime > 180.0f) {
            activityController.stopActivity("fishing");
            runFinishSequence();
            return;
        }


        // A sleeping grandpa sleeps on with chance 0.8, or always once interacted. Otherwise he
        // wakes, and this same reset goes on to pick a new step.
        if (activityController.hasActivity("fishing_sleep")) {
            if (interacted || Random.nextFloat() < 0.8f) {
                enqueueCommand(FishingSleepAction())
                return
            }
            else {
                finishSleeping()
            }
        }

        // Chances of each step: idle 0.7; sleep 0.3 × 0.4 = 0.12; fail 0.3 × 0.6 × 0.3 = 0.054, of
        // which 0.3 is the cola fail; success 0.3 × 0.6 × 0.7 = 0.126.
        if (Random.nextFloat() < 0.7f) {
            enqueueCommand(FishingAction("winter_fishing/idle"))
        }
        else if (Random.nextFloat() < 0.4f) {
            startSleeping()
        }
        else if (Random.nextFloat() < 0.3f) {
            if (Random.nextFloat() < 0.3f) {
                enqueueCommand(FishingFailAction("winter_fishing/fail_cola"))
            }
            else {
                enqueueCommand(FishingFailAction("winter_fishing/fail"))
            }
        }
        else {
            enqueueCommand(FishingAction("winter_fishing/success"))
        }
    }

    private fun finishSleeping() {
        activityController.stopActivity("fishing_sleep")
        playScene("winter_fishing/sleep/finish")
    }

    private fun startSleeping() {
        activityController.dispatch(ScriptSpineActor.ActivityTask("fishing_sleep"))
        playScene("winter_fishing/sleep/start")
    }

    private fun addSpriteToScene(scene: GrandpaWinterFishingScene, b: SpineActor, s: SpineActor) {
        // Adds the loaded bucket only while the village is not disposed.
        if (!scene.getVillage().isDisposed) {
            scene.getVillage().getContainer().addChild(b)
        }
    }

    override fun onPrepare() {
        super.onPrepare()
        // Builds a hidden bucket sprite from grandpa's asset, added to the village container once
        // it has loaded.
        val bucket = SpineActor(landscapeView);
        bucket.setVisible(false);
        bucket.name = "bucket";
        bucket.setAssetName("grandpa");
        bucket.setSkinName("grandpa");
        bucket.setAttachmentNames(arrayOf("bucket.skel"));
        bucket.setPendingAnimation("animation");
        bucket.scale = 1.0f;
        bucket.loadAndRun({ addSpriteToScene(this@GrandpaWinterFishingScene, bucket, it) });
    }

    override fun getBlendTime(animaion1: String, animation2: String): Float {
        val list = listOf("winter_fishing/start", "winter_fishing/success", "winter_fishing/fail", "winter_fishing/fail_cola")
        if (list.contains(animation2)) {
            return 0.0f;
        }
        else {
            return super.getBlendTime(animaion1, animation2);
        }
    }

    override fun onStart() {
        activityController.dispatch(ScriptSpineActor.ActivityTask("fishing"));
        // With flag 1 he starts at node 18; otherwise he leaves the house by exit 0.
        if (hasFlag(1)) {
            setPositionToNodeWithOffset(18, Vector2());
            setFlags(1)
        }
        else {
            enterScene();
        }

        enqueueCommand(AnimateCommand(40));
        enqueueCommand(Turn(1));
        enqueueCommand(FishingAction("winter_fishing/start"));
        enqueueCommand(FishingAction("winter_fishing/drill_hole"));
        enqueueCommand(FishingAction("winter_fishing/start_2"));
        getHands().attachItemToHand2(1, 1, "bucket", null, 0.0f, 1.0f, Vector2(0.0f, -40.0f))
    }

    override fun shouldPlayAnim(baseAnim: String): Boolean {
        return false;
    }

    /**
     * Clears the catch, garbage and glare of the last action so that none of them shows during the
     * next command.
     */
    override fun onStateChanged(v: ActorCommand) {
        spineObject.setAttachment("garbage", "");
        spineObject.setAttachment("fish", "");
        spineObject.setAttachment("fx_0003_glare_3", "");
        super.onStateChanged(v);
    }

    protected override fun onDetach() {
        activityController.unsubscribe(this);
    }

    protected override fun onAttach() {
        activityController.subscribe("interaction_request", this);
    }

    fun onInteractionRequest(event: EventBus.Event) {
        if (event.type == "interaction_request") {
            val data = checkNotNull(event.getSender())
            if (data is GrandpaFisherScript) {
                interacted = true;
                // A request is valid only while he sleeps, and check throws IllegalStateException
                // otherwise. A null sender also throws, and senders of other types are ignored.
                check(activityController.hasActivity("fishing_sleep"));
                activityController.dispatch(EventBus.Event("interaction_response", this, 1));
            }
        }
    }

    /**
     * Every event is cast to EventBus.Event, so any other object throws ClassCastException.
     */
    override fun onEvent(event: Any?) {
        val event = event as EventBus.Event;
        onInteractionRequest(event);
    }
}
