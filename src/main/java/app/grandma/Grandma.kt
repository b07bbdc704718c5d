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

    override fun getScriptKind(): ActorHelper.Kind = ActorHelper.Kind.GRANDMA

    /** The frames of her walk cycle that a walk clip of the variant plays. */
    override fun getWalkVariant(index: Int): Pair<Int, Int> = getAnimationRanges().values.elementAt(index)
}
