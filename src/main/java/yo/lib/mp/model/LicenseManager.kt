package yo.lib.mp.model

import android.content.Context
import android.telephony.TelephonyManager
import billing.Billing

/**
 * The user's licence (unlimited once the store says the full version is bought), and where the
 * user's account is estimated to come from.
 */
class LicenseManager {
    val isUnlimited: Boolean
        get() = Billing.isPurchased(UNLIMITED)

    /** Nothing was bought: paid landscapes and actions stay locked. */
    val isFree: Boolean
        get() = !isUnlimited

    var wasUserOriginDetected = false
        private set
    var isRussiaAccountEstimation = false
        private set
    var isBelarusAccountEstimation = false
        private set

    /** Estimates the user's country from the SIM's country, or the network's when it has none. */
    fun detectUserOrigin(context: Context) {
        val telephony = context.getSystemService(TelephonyManager::class.java)
        // An empty SIM country falls back to the network's; with neither, both estimates stay
        // false.
        val country = telephony?.simCountryIso.takeUnless { it.isNullOrEmpty() } ?: telephony?.networkCountryIso
        isRussiaAccountEstimation = country.equals("ru", ignoreCase = true)
        isBelarusAccountEstimation = country.equals("by", ignoreCase = true)
        // Set even when no country was found: it means the detection ran.
        wasUserOriginDetected = true
    }

    companion object {
        const val UNLIMITED = "unlimited"
    }
}
