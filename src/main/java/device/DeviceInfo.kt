package device

import app.display.DisplayUtils
import host.AppHost

object DeviceInfo {
    fun isTablet(): Boolean = DisplayUtils.isTablet(AppHost.instance().context)
}
