package n8

/**
 * What the build's platform means for its ads: the network it gets them from, and whether the
 * platform is a Russian one (its network is Yandex).
 */
class RewardedVideoHelper {
    /**
     * Only YANDEX counts as Russian; with ADMOB set, this build answers false.
     */
    fun isRussianPlatform(): Boolean = network == AdNetwork.YANDEX

    companion object {
        /** This build's network. */
        @JvmField
        val network = AdNetwork.ADMOB

        @JvmField
        val helper = RewardedVideoHelper()
    }
}
