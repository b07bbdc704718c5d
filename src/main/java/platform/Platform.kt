package platform

import device.DeviceProfile

/** What the app runs on and how it is set up to run. */
object Platform {
    /** A phone or tablet, not a TV. */
    val isMobile: Boolean
        get() = !DeviceProfile.isLimitedUi()

    /** Set by a test harness that drives the characters itself: they make no choices of their own. */
    @JvmStatic
    var isTest = false

    /** The landscape shows as a preview (of a wallpaper, of a landscape card). */
    @JvmStatic
    var isPreview = false

    /** The developer's settings. */
    val settings = PlatformSettings()
}
