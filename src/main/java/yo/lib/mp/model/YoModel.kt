package yo.lib.mp.model

import z8.ModelAccess

/** The app's model. */
object YoModel {
    @JvmField
    val licenseManager = LicenseManager()

    @JvmStatic
    fun buildAsyncAccess() = ModelAccess()
}
