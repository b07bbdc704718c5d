package scene

import landscape.Landscape

/** A landscape the app builds from scenery parts, with actions the user can run. */
abstract class BaseLandscape : Landscape() {
    /** The id that groups the landscape's skeletal-animation objects. */
    open val spineManagerId: Long
        get() = 0L

    /** The wind blowing now, metres per second. */
    val windSpeed: Float
        get() = context.windSpeed
}
