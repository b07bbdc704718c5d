package scene

import landscape.Landscape
import rs.core.event.Signal

/** A landscape the app builds from scenery parts, with actions the user can run. */
abstract class BaseLandscape : Landscape() {
    /** Dispatched when the landscape's list of actions ([getActions]) changes. */
    val availableActionsChange = Signal<Unit>()

    /** The id that groups the landscape's skeletal-animation objects. */
    open val spineManagerId: Long
        get() = 0L

    /** The wind blowing now, metres per second. */
    val windSpeed: Float
        get() = context.windSpeed
}
