package yo.lib.mp.model

/** The app's model: advertising, licence, remote config and locations. */
object YoModel {
    val ad = YoAdvertising()
    val licenseManager = LicenseManager()
    val remoteConfig = RemoteConfig()
    val locationManager = LocationManager()
}
