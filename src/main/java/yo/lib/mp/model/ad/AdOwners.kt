package yo.lib.mp.model.ad

import u5.AdProvider

/** Hold the app's ads of each kind. */
class NativeSplashAdOwner

class InterstitialOwner

class RewardedVideoOwner

/** The ad providers the app uses. */
object YoAdvertisingAccess {
    var primaryAdvertising: AdProvider? = null

    fun getAdvertising(): AdProvider? = primaryAdvertising
}
