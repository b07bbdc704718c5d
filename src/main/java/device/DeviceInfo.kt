package device

import android.content.res.Configuration
import app.display.DisplayUtils
import host.AppHost

object DeviceInfo {
    fun isTablet(): Boolean = DisplayUtils.isTablet(AppHost.instance().context)

    /** A handheld that is not a tablet: not a TV, a car, a watch or a large screen. */
    fun isPhone(): Boolean {
        val configuration = AppHost.instance().resources.configuration
        val type = configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        return !isTablet() && (type == Configuration.UI_MODE_TYPE_NORMAL || type == Configuration.UI_MODE_TYPE_UNDEFINED)
    }
}
