package device

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import host.AppHost

object DeviceProfile {
    private val context: Context get() = AppHost.instance().context

    /** A TV: no touch, no options menu. */
    fun isLimitedUi(): Boolean {
        val manager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        // Only television mode counts; car, watch and other modes are not limited.
        return manager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION
    }

    /** Phones keep the card in portrait. */
    fun isPortraitLocked(): Boolean = !DeviceInfo.isTablet()
}
