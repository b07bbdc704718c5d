package app.grandma

import landscape.LandscapeView
import village.walk.ActorHelper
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
        setPendingAnimation("walk/stay")
    }

    /** As grandpa's: her walk speed, over the walking actors' default of 50. */
    override fun onEnabled() {
        setSpeed(1.3f)
    }

    /** Plays her part of the house door's clip once, at the time scale, on a track of its own. */
    fun loadAnimation(name: String, timeScale: Float) {
        spineObject.state.setAnimation(DOOR_TRACK, name, false).timeScale = timeScale
    }

    /** Plays the clip on the door's track once the one there has ended. */
    fun setAnimation(name: String, timeScale: Float, loop: Boolean) {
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

    private companion object {
        /** The track of the house door's clips, past the actor's own tracks. */
        const val DOOR_TRACK = 6
    }
}
