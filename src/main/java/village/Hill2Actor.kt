package village

import app.prop.PropActor

/** The second hill, standing at height y of the frame. */
class Hill2Actor(y: Float) : PropActor("hill2", y) {
    init {
        // The base height is the same y the prop stands at.
        setBaseHeight(y)
    }
}
