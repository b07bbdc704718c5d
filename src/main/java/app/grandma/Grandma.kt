package app.grandma

import app.scene.GrandmaKnitScene
import landscape.LandscapeView
import platform.Platform
import time.TimeUtil
import village.walk.ActorHelper
import village.walk.GoToSlotScript
import village.walk.WalkingActor

/**
 * Grandma: the village's second walking character. She lives in the house and comes out for her
 * scripts ([GrandmaMood]): coffee on the bench, the milk bowl, milking the cow, knitting.
 */
class Grandma(view: LandscapeView) : WalkingActor(view) {
    init {
        name = "grandma"
        assetName = "grandma"
        skinName = "grandma"
        // Her first clip is the standing one, so she stands until a script moves her.
        setPendingAnimation("walk/stay")
    }

    /** As grandpa's: her walk speed, over the walking actors' default of 50. */
    override fun onEnabled() {
        setSpeed(1.3f)
    }

    /**
     * Her idle life, each frame, as grandpa's: while she is free (no pair, no script of her own
     * running; a script that has taken her into the house is over), by day and not in rain or snow,
     * she comes out for one of her own scripts; else she stays in. The test harness's switch is grandpa's.
     */
    override fun onTransitionTime(deltaTime: Float) {
        // She is handed a new script only when her own script and any activity of hers are both
        // done.
        if (Platform.isTest || isScriptActive || (activity != null && !isActivityFinished)) return
        val context = landscape.context
        // Hours are whole: 20:59 still counts as hour 20 and day, while 21:00 does not.
        if (TimeUtil.toMinutes(context.clock.getTime()) / 60 !in DAY || context.weather.sky.precipitation.isActive) return
        val bowl = villageModel.milkBowl
        // listOfNotNull drops the options that do not apply now, so the bench and coffee scripts
        // are always among the choices.
        val scripts = listOfNotNull(
            GrandmaBenchScript(0),
            GrandmaCoffeeScript(),
            // She serves the bowl, and takes it in once the cat has emptied it; not while it is held.
            if (bowl.isActive) null else if (!bowl.isAttached()) GrandmaMilkBowlServeScript("take_out") else if (!bowl.hasFill()) GrandmaMilkBowlServeScript("take_in") else null,
            // She knits on the bench: only while grandpa does not sit there.
            if (villageModel.eventBus.has("grandpa_bench")) null else GoToSlotScript(GrandmaKnitScene.KnitSceneFactory()),
        )
        // Each option is equally likely; the list always holds two or more, so random() cannot
        // throw.
        runScript(scripts.random())
    }

    /** In the house she is as grandpa is: still on the stage, for the hooks that wait on her, and out of sight. */
    override fun leaveStage() {
        isVisible = false
    }

    /** As grandpa's: a scene that took her in with its GoneCommand, which never finishes, ends, so her life goes on. */
    override fun doExited() {
        super.doExited()
        endScript()
    }

    /** Plays her part of the house door's clip once, at the time scale, on a track of its own. */
    fun loadAnimation(name: String, timeScale: Float) {
        // setAnimation replaces whatever plays on this track at once; her other tracks go on.
        spineObject.state.setAnimation(DOOR_TRACK, name, false).timeScale = timeScale
    }

    /** Plays the clip on the door's track once the one there has ended. */
    fun setAnimation(name: String, timeScale: Float, loop: Boolean) {
        // A delay of 0 starts the clip when the one now on the track ends.
        spineObject.state.addAnimation(DOOR_TRACK, name, loop, 0f).timeScale = timeScale
    }

    /** How her script starts her ([GrandmaMood.setStartState]); the winter track sets it. */
    fun setState(state: Int) {
        (script as? GrandmaMood)?.setStartState(state)
    }

    /** Whether she is free for another character: her script runs no task with someone. */
    fun isIdle(): Boolean = script?.pendingTask == null

    override fun getScriptKind(): ActorHelper.Kind = ActorHelper.Kind.GRANDMA

    /** The frames of her walk cycle that a walk clip of the variant plays. */
    override fun getWalkVariant(index: Int): Pair<Int, Int> = getAnimationRanges().values.elementAt(index)

    /**
     * DAY counts whole hours, inclusive: 7 through 20.
     */
    private companion object {
        /** The track of the house door's clips, past the actor's own tracks. */
        const val DOOR_TRACK = 6

        /** Daylight, as grandpa's: the hours she comes out. */
        val DAY = 7..20
    }
}
