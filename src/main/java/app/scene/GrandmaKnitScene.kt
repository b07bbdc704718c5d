/*
 * Runs grandma's knitting scene with the cat. onStart plays the opening clip and builds the
 * KnittingActivity that onReset later hands over as a pending task. Each onReset replays the
 * default clip, counts a tick and tries to draw the cat into the knitting activity. When the cat
 * is not on an unfinished knitting activity and more than knitLimit ticks have passed,
 * finishKnitting plays the end, releases the cat and sends grandma home.
 */
package app.scene

import app.actor.command.GoneCommand
import app.cat.Cat
import app.grandma.GrandmaMood
import seating.SeatPositions
import app.scripts.KnittingActivity
import landscape.spine.SpineActor
import village.BikeBehaviorBase
import village.GoHouseTask
import village.PlayerRole
import village.ScriptSpineActor
import village.walk.TargetedAction

class GrandmaKnitScene : GrandmaMood("grandma_knit") {
    /**
     * Places the scene at node 34, at grandma's seat offset with z 65, and loops it; each spine
     * actor gets a new scene of its own.
     */
    class KnitSceneFactory() : BikeBehaviorBase() {
        init {
            nodeId = 34;
            xOffset = SeatPositions.byRole().getValue(PlayerRole.GRANDMA).toFloat();
            zOffset = 65.0f;
            setLooping(true);
        }

        override fun createSpineBehavior(spineActor: SpineActor): ScriptSpineActor {
            return GrandmaKnitScene();
        }
    }

    lateinit var knitInteraction: KnittingActivity
        private set
    private var knitTicks = 0;
    private var knitLimit = 10;
    private val activityId = "activity_knit";

    override fun shouldPlayAnim(baseAnim: String): Boolean {
        return false;
    }

    private fun getCat(): Cat {
        return getLandscapeContext().cat;
    }

    override fun detachSkeleton() {
    }

    /** She knits where her walk to the seat has brought her (flag 1, which onStart sets), not at the door. */
    override fun initScene() {
    }

    override fun onReset() {
        playScene("cat/knitting/default")
        // Counted on every reset, even while the cat knits, so with knitLimit 10 the scene ends at
        // the first reset from the eleventh on where the cat is not knitting.
        knitTicks += 1;
        if (!getCat().isActivityActive(activityId)) {
            getCat().tryActivity(activityId)
        }
        if (getCat().activity == activityId && !getCat().isActivityFinished) {
            // Needs onStart to have run, since knitInteraction is set only there; returning here
            // skips the tick limit check.
            setPendingTask(knitInteraction);
            return;
        }
        else if (knitTicks > knitLimit) {
            finishKnitting();
        }
    }

    private fun finishKnitting() {
        playScene("cat/knitting/end");
        // The knitting is over: the cat, done with its part, is free for the next one.
        if (getCat().hasActivity(activityId)) getCat().stopActivity()
        val task = GoHouseTask();
        task.reversed = true;
        addScript(TargetedAction(task));
        enqueueCommand(GoneCommand());
    }

    override fun onStart() {
        getGrandma().resetActor()
        setFlags(1)
        playScene("cat/knitting/start");
        knitInteraction = KnittingActivity(getGrandma(), getCat())
        getGrandma().attachmentSource = knitInteraction
    }

}
