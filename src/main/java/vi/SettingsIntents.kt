package vi

import a5.ExtraValues
import android.content.Intent
import android.provider.Settings
import host.AppHost
import l5.BundleUtils
import yo.weather.ui.mp.CurrentWeatherSettingsActivity

/** The screens the location weather settings open. */
object SettingsIntents {
    /** The current-weather settings of the location in [data]. */
    @JvmStatic
    fun createPrimaryIntent(data: ExtraValues?): Intent {
        val intent = Intent(AppHost.instance().context, CurrentWeatherSettingsActivity::class.java)
        data?.let { intent.putExtras(BundleUtils.toBundle(it.toMap())) }
        return intent
    }

    /** The device's location settings, where the location comes from. */
    @JvmStatic
    fun createSecondaryIntent(data: ExtraValues?) = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
}
