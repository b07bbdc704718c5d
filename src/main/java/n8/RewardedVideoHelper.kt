package n8

/** Which ad network this build's rewarded videos come from. */
class RewardedVideoHelper(val network: AdNetwork) {
    /** A build for a Russian store, whose videos come from the Russian network. */
    fun isRussianPlatform(): Boolean = network == AdNetwork.YANDEX

    companion object {
        val helper = RewardedVideoHelper(AdNetwork.ADMOB)
        val network: AdNetwork get() = helper.network
    }
}
