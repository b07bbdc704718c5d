/*
 * Chooses the ordered list of ad providers for the current user and maps AdMob unit ids to the
 * unit ids of other ad networks. initToUseRussianNetwork sets a flag from the license manager, the
 * platform and the remote config, and composeAdProviderQueue reads that flag along with location
 * and locale to pick providers. resolveUnitId turns an AdMob unit id into the id for a given
 * network through the companion tables, replacing it with the matching test id when the build is a
 * testing one. The provider and consent fields are set from outside and must be assigned before
 * the methods that read them are called.
 */
package yo.lib.mp.model

import n4.BuildFlags
import n8.AdNetwork
import n8.RewardedVideoHelper
import o8.LocationInfoFactory
import s4.LocalizedStrings
import u5.AdProvider
import u5.ConsentController
import w4.Logger
import yo.lib.mp.model.ad.InterstitialOwner
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.ad.RewardedVideoOwner
import yo.lib.mp.model.ad.YoAdvertisingAccess

class YoAdvertising {
    /**
     * These lateinit owners throw UninitializedPropertyAccessException if they are read before
     * being assigned.
     */
    lateinit var nativeSplashOwner: NativeSplashAdOwner
    lateinit var interstitialOwner: InterstitialOwner
    lateinit var rewardedVideoOwner: RewardedVideoOwner

    /**
     * Starts false and changes only through initToUseRussianNetwork.
     */
    var toUseRussianNetwork = false
        private set


    /**
     * Computed once on first access and then cached, so a later change to yandexAdvertising is not
     * seen here; it throws IllegalStateException if yandexAdvertising is still null at that point.
     */
    val ruProviders: Array<AdProvider> by lazy {
        YoModel.remoteConfig.getString("ru_ad_providers")
        arrayOf(checkNotNull(yandexAdvertising))
    }


    /**
     * Chooses providers in priority order: a blocked location gets only the primary provider, the
     * Russian-network flag gets ruProviders, and private users, Belarus account estimation or the
     * "ru" language get the default provider alone; everyone else gets the default provider
     * followed by the first Russian provider.
     */
    fun composeAdProviderQueue(): Array<AdProvider> {
        val model = YoModel
        val locationInfo = LocationInfoFactory.get(model.locationManager.requestFirst())
        // This holds the language code of the current locale, which is what the "ru" check below
        // compares against.
        val countryCode = LocalizedStrings.getLangCode(LocalizedStrings.getLocale())
        val ruProviders = this.ruProviders

        if (locationInfo.isBlocked) {
            return arrayOf(checkNotNull(YoAdvertisingAccess.primaryAdvertising))
        }

        if (model.ad.toUseRussianNetwork) {
            if (ruProviders.isEmpty()) {
                Logger.instance.error(IllegalStateException("ruProviders is empty"))
                return arrayOf(checkNotNull(YoAdvertisingAccess.getAdvertising()))
            }
            return ruProviders
        }

        if (locationInfo.isPrivateUser || model.licenseManager.isBelarusAccountEstimation || countryCode == "ru") {
            return arrayOf(checkNotNull(YoAdvertisingAccess.getAdvertising()))
        }
        return arrayOf(checkNotNull(YoAdvertisingAccess.getAdvertising()), ruProviders[0])
    }


    /**
     * checkNotNull throws if no controller has been assigned, so this never returns null despite
     * its nullable type.
     */
    fun requestConsentController(): ConsentController? {
        return checkNotNull(consentController)
    }

    /**
     * Read by ruProviders on first access, so it must be set before that.
     */
    var yandexAdvertising: AdProvider? = null

    var myTargetAdvertising: AdProvider? = null


    var consentController: ConsentController? = null

    fun getPersonizedAdsAllowed(): Boolean {
        return true
    }

    /**
     * The flag is true on a Russian platform; otherwise, on any network other than HUAWEI, an
     * account estimated as Russian takes the remote config "ru_ads" boolean, and every other case
     * gives false. A missing user origin is only logged and does not stop the computation.
     */
    fun initToUseRussianNetwork() {
        val model = YoModel
        if (!model.licenseManager.wasUserOriginDetected) {
            Logger.instance.error(IllegalStateException("user origin is not detected yet"))
        }
        val rewardedVideoHelper = RewardedVideoHelper.helper
        var toUse = rewardedVideoHelper.isRussianPlatform()

        if (!toUse
                && RewardedVideoHelper.network != AdNetwork.HUAWEI
        ) {
            if (model.licenseManager.isRussiaAccountEstimation) {
                toUse = model.remoteConfig.getBoolean("ru_ads")
            }
        }
        toUseRussianNetwork = toUse
    }

    /**
     * AdMob test ids map to fixed Yandex demo ids, and production ids map to required remote
     * config strings. Any other id, such as ADMOB_INTERSTITIAL_ID, gives null.
     */
    fun mapYandexBlockId(admobBlockId: String): String? {
        return when (admobBlockId) {
            ADMOB_TEST_BANNER_ID -> "demo-banner-yandex"
            ADMOB_TEST_NATIVE_ID -> "demo-native-content-yandex"
            ADMOB_LANDSCAPE_REWARDED_VIDEO_ID -> YoModel.remoteConfig.requireString("yandex_rewarded_video_id")
            ADMOB_EXIT_NATIVE_ID -> YoModel.remoteConfig.requireString("yandex_native_popup_id")
            ADMOB_BANNER_ID -> YoModel.remoteConfig.requireString("yandex_banner_id")
            ADMOB_TEST_REWARDED_ID -> "demo-rewarded-yandex"
            ADMOB_BANNER_RADAR_ID -> YoModel.remoteConfig.requireString("yandex_banner_radar_id")
            else -> null
        }
    }

    /**
     * For "yandex" in testing, ADMOB_BANNER_ID goes to ADMOB_TEST_BANNER_ID and then to
     * "demo-banner-yandex". An id without a Yandex mapping, such as ADMOB_INTERSTITIAL_ID, ends in
     * checkNotNull throwing. In testing, an id missing from admobUnitIdToTestIdMap, such as
     * ADMOB_TEST_APP_OPEN_ID, also throws.
     */
    fun resolveUnitId(networkId: String, admobBlockId: String): String {
        if (networkId == "yandex") {
            if (IS_TESTING) {
                val admobTestUnitId = checkNotNull(admobUnitIdToTestIdMap[admobBlockId])
                val yandexTestUnitId = mapYandexBlockId(admobTestUnitId)
                if (yandexTestUnitId != null) return yandexTestUnitId
            }
            val yandexUnitId = mapYandexBlockId(admobBlockId)
            return checkNotNull(yandexUnitId)
        }
        // Null for a network with no table, such as "admob"; in that case the AdMob id or its test
        // id is returned unchanged.
        val networkUnits = networkToUnitMap[networkId]

        if (IS_TESTING) {
            val admobTestUnitId = checkNotNull(admobUnitIdToTestIdMap[admobBlockId])
            if (networkUnits == null) return admobTestUnitId
            if (networkId == "yandex") {
                val yandexTestUnitId = mapYandexBlockId(admobTestUnitId)
                if (yandexTestUnitId != null) return yandexTestUnitId
            }

            // Example: "huawei" in testing maps ADMOB_BANNER_ID to ADMOB_TEST_BANNER_ID and then
            // to HUAWEI_TEST_BANNER_ID. "myTarget" has no test interstitial entry, so
            // ADMOB_INTERSTITIAL_ID falls through to the lookup below.
            val testUnitId = networkUnits[admobTestUnitId]
            if (testUnitId != null) {
                return testUnitId
            }
        }


        // For a network that has a table, an id missing from it throws IllegalStateException
        // through error(); for example, ADMOB_INTERSTITIAL_ID on "myTarget" throws.
        return if (networkUnits == null) admobBlockId
        else {
            val adProviderBlockId =  networkUnits[admobBlockId]
            if (adProviderBlockId == null) {
                error("Unit not found, admobBannerId=$admobBlockId, networkId=${networkId}")
            }
            adProviderBlockId
        }
    }

    val canRequestAds: Boolean
        get() = true

    companion object {
        @JvmField
        val IS_TESTING = BuildFlags.isTesting

        // AdMob unit id to the matching AdMob test unit id
        val admobUnitIdToTestIdMap: Map<String, String> = mapOf(
                ADMOB_BANNER_ID to ADMOB_TEST_BANNER_ID,
                ADMOB_BANNER_RADAR_ID to ADMOB_TEST_BANNER_ID,
                ADMOB_INTERSTITIAL_ID to ADMOB_TEST_INTERSTITIAL_ID,
                ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to ADMOB_TEST_REWARDED_ID,
                ADMOB_EXIT_NATIVE_ID to ADMOB_TEST_NATIVE_ID,
                ADMOB_NATIVE_LOCATION_SEARCH_ID to ADMOB_TEST_NATIVE_ID
        )

        // network id to a map of AdMob unit id to the unit id of that network
        private val networkToUnitMap: Map<String, Map<String, String>> = mapOf(
                "huawei" to mapOf(
                        ADMOB_BANNER_ID to HUAWEI_BANNER_ID,
                        ADMOB_BANNER_RADAR_ID to HUAWEI_BANNER_ID,
                        ADMOB_INTERSTITIAL_ID to HUAWEI_INTERSTITIAL_ID,
                        ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID,
                        ADMOB_EXIT_NATIVE_ID to HUAWEI_EXIT_NATIVE_ID,
                        ADMOB_TEST_BANNER_ID to HUAWEI_TEST_BANNER_ID,
                        ADMOB_TEST_INTERSTITIAL_ID to HUAWEI_TEST_INTERSTITIAL_ID,
                        ADMOB_TEST_REWARDED_ID to HUAWEI_TEST_REWARDED_ID,
                        ADMOB_TEST_NATIVE_ID to HUAWEI_TEST_NATIVE_ID
                ),
                "myTarget" to mapOf(
                        ADMOB_BANNER_ID to MY_TARGET_BANNER_SLOT_ID.toString(),
                        ADMOB_BANNER_RADAR_ID to MY_TARGET_RADAR_BANNER_SLOT_ID.toString(),
                        ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to MY_TARGET_REWARDED_SLOT_ID.toString(),
                        ADMOB_EXIT_NATIVE_ID to MY_TARGET_NATIVE_SLOT_ID.toString(),
                        ADMOB_NATIVE_LOCATION_SEARCH_ID to MY_TARGET_NATIVE_LOCATION_SEARCH_ID.toString(),
                        ADMOB_TEST_BANNER_ID to MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID.toString(),
                        ADMOB_TEST_REWARDED_ID to MY_TARGET_TEST_REWARDED_SLOT_ID.toString(),
                        ADMOB_TEST_NATIVE_ID to MY_TARGET_TEST_NATIVE_SLOT_ID.toString()
                )
        )
        const val HUAWEI_EXIT_NATIVE_ID = "huawei-exit-native-id"
        const val HUAWEI_BANNER_ID = "huawei-banner-id"
        const val HUAWEI_INTERSTITIAL_ID = "huawei-interstitial-id"
        const val HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID = "huawei-rewarded-video-id"
        const val HUAWEI_TEST_NATIVE_ID = "testy63txaom86"
        const val HUAWEI_TEST_REWARDED_ID = "testx9dtjwj8hp"
        const val HUAWEI_TEST_BANNER_ID = "testw6vs28auh3"
        const val HUAWEI_TEST_INTERSTITIAL_ID = "testb4znbuh3n2"
        const val ADMOB_EXIT_NATIVE_ID = "ca-app-pub-0000000000000000/0000000003"
        const val ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000001"
        const val ADMOB_BANNER_RADAR_ID = "ca-app-pub-0000000000000000/0000000002"
        const val ADMOB_LANDSCAPE_REWARDED_VIDEO_ID = "ca-app-pub-0000000000000000/0000000005"
        const val ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000004"
        const val ADMOB_NATIVE_LOCATION_SEARCH_ID = "ca-app-pub-0000000000000000/0000000006"
        const val ADMOB_TEST_APP_OPEN_ID = "ca-app-pub-3940256099942544/3419835294"
        const val ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/9214589741"
        /**
         * Holds the same value as ADMOB_TEST_BANNER_ID.
         */
        const val ADMOB_TEST_ADAPTIVE_BANNER_ID = "ca-app-pub-3940256099942544/9214589741"
        const val ADMOB_TEST_FIXED_BANNER_ID = "ca-app-pub-3940256099942544/6300978111"
        const val ADMOB_TEST_NATIVE_ID = "ca-app-pub-3940256099942544/2247696110"
        const val ADMOB_TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"
        const val ADMOB_TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917"
        const val ADMOB_PUBLISHER_ID = "pub-0000000000000000"

        /**
         * These slot ids are Ints; networkToUnitMap turns them into decimal strings with toString,
         * so resolveUnitId always returns String ids for "myTarget".
         */
        const val MY_TARGET_BANNER_SLOT_ID = 380512
        const val MY_TARGET_RADAR_BANNER_SLOT_ID = 491112
        const val MY_TARGET_REWARDED_SLOT_ID = 389934
        const val MY_TARGET_NATIVE_SLOT_ID = 389931
        const val MY_TARGET_TEST_NATIVE_SLOT_ID = 6590
        const val MY_TARGET_TEST_REWARDED_SLOT_ID = 45101
        const val MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID = 794557
        const val MY_TARGET_NATIVE_LOCATION_SEARCH_ID = 492817
    }
}
