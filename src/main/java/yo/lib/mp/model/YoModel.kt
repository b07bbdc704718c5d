package yo.lib.mp.model

import z8.ModelAccess

/** The app's model: what the screens and services of the app share. */
object YoModel {
    @JvmStatic
    val ad = YoAdvertising()

    @JvmStatic
    val locationManager = LocationManager()

    @JvmStatic
    val licenseManager = LicenseManager()

    @JvmStatic
    val remoteConfig = RemoteConfig()

    @JvmStatic
    fun buildAsyncAccess() = ModelAccess()
}
