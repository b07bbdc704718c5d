package scene

import landscape.Landscape
import rs.core.event.Event

/** A landscape view loaded another landscape; either side may be null. */
class LandscapeSwitchEvent(val oldLandscape: Landscape?, val newLandscape: Landscape?) : Event("landscapeSwitch")
