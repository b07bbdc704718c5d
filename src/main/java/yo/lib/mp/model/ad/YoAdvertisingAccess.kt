package yo.lib.mp.model.ad

import u5.AdProvider

/** The default ad provider, set when the app starts. */
object YoAdvertisingAccess {
    /**
     * Null until the app sets a provider, so callers must handle null.
     */
    @JvmStatic
    var primaryAdvertising: AdProvider? = null

    /** The provider that the app asks first. */
    @JvmStatic
    fun getAdvertising(): AdProvider? = primaryAdvertising
}
