package n8

/** The ad network that a build of the app shows its ads from. */
enum class AdNetwork {
    /**
     * The build's network is fixed in RewardedVideoHelper.network.
     */
    ADMOB,
    HUAWEI,
    YANDEX,
}
