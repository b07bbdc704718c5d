package app.grandma

import landscape.LandscapeView
import landscape.spine.SpineActor

/**
 * Grandma: the village's second walking character. She lives in the house and comes out for her
 * scripts ([GrandmaMood]): coffee on the bench, the milk bowl, milking the cow, knitting.
 */
class Grandma(view: LandscapeView) : SpineActor(view) {
    init {
        name = "grandma"
        assetName = "grandma"
        skinName = "grandma"
        setPendingAnimation("walk/stay")
    }
}
