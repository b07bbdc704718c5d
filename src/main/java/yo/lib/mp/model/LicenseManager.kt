package yo.lib.mp.model

import billing.Billing

/** What the user's licence allows: unlimited once the store says the full version is bought. */
class LicenseManager {
    val isUnlimited: Boolean
        get() = Billing.isPurchased(UNLIMITED)

    companion object {
        const val UNLIMITED = "unlimited"
    }
}
