package yo.lib.mp.model

import state.AppState
import z8.ModelAccess

/** The app's model: what the screens and services of the app share. */
object YoModel {
    @JvmStatic
    val ad = YoAdvertising()

    @JvmStatic
    val locationManager = LocationManager()

    @JvmStatic
    val licenseManager = LicenseManager()

    /** The user's options. */
    @JvmStatic
    val options: AppState.Options
        get() = AppState.INSTANCE.options

    @JvmStatic
    val remoteConfig = RemoteConfig()

    /**
     * Each call builds a new access object.
     */
    @JvmStatic
    fun buildAsyncAccess() = ModelAccess()
}
