package village

import app.prop.PropActor

/** The farthest hill, standing at height y of the frame. */
class Hill1Actor(y: Float) : PropActor("hill1", y) {
    init {
        // The base height is the same y the prop stands at.
        setBaseHeight(y)
    }
}
