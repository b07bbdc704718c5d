package pig

import landscape.LandscapeView
import landscape.spine.SpineActor

/** A prop of grandpa's scenes that loads its own skeleton: the pig, his umbrella. */
class PigSpine(view: LandscapeView) : SpineActor(view) {
    /** Runs the function with this actor once its skeleton has loaded. */
    fun onLoaded(function: (SpineActor) -> Unit) = loadAndRun(function)
}
