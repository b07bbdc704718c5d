package device

import app.display.DisplayUtils
import host.AppHost

object DeviceInfo {
    fun isTablet(): Boolean = DisplayUtils.isTablet(AppHost.instance().context)

    /** Screen pixels per density-independent pixel. */
    fun getDpiScale(): Float = AppHost.instance().context.resources.displayMetrics.density
}
