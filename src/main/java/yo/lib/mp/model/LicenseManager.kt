package yo.lib.mp.model

import purchases.Purchases
import java.util.Locale

/** What the user's licence allows, from the store's purchases, and where the account seems to be. */
class LicenseManager {
    /** No full version was bought. */
    val isFree: Boolean get() = !Purchases.isPurchased(FULL_VERSION)

    /** The account's country is estimated from the device's locale. */
    val wasUserOriginDetected: Boolean get() = true

    val isRussiaAccountEstimation: Boolean get() = Locale.getDefault().country == "RU"

    val isBelarusAccountEstimation: Boolean get() = Locale.getDefault().country == "BY"

    companion object {
        const val FULL_VERSION = "full_version"
    }
}
