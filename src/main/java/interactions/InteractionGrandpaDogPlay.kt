package interactions

import village.Target

/** A scene that grandpa plays with the dog: he stands at worldX facing the direction. */
open class InteractionGrandpaDogPlay(var direction: Int, var worldX: Float) {
    /** Where the dog goes to play: at the scene, facing grandpa. */
    inner class DogTarget : Target() {
        var worldX: Float
            get() = x
            set(value) {
                x = value
            }
        var worldZ: Float
            get() = z
            set(value) {
                z = value
            }
    }
}
