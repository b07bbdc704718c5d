/*
 * Checks the advertising setup left by the app's start. The provider queue must change with the
 * default locale, and unit ids must be resolved per network name. The consent controller must be
 * the one installed at start, and a Russian SIM combined with the "ru_ads" flag must switch to the
 * Russian network. The locale and the flag are global, so each test restores them afterwards.
 */
package yo.lib.mp.model

import ads.StandInAdProvider
import ads.StandInConsentController
import android.os.Looper
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconfig.RemoteConfigService
import java.time.Duration
import java.util.Locale

/** Advertising as the app's start sets it up (host.AppHost): providers, unit ids and consent. */
@RunWith(RobolectricTestRunner::class)
class YoAdvertisingTest {
    /**
     * Saved before any test changes it, for restore().
     */
    private val locale = Locale.getDefault()
    private val ad = YoModel.ad

    @Before
    fun finishAppStart() {
        // Three seconds of looper time, the point by which the remote config test sees its first
        // download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
    }

    @After
    fun restore() {
        Locale.setDefault(locale)
        RemoteConfigService.publish("ru_ads", "false")
    }

    @Test
    fun providersFollowTheCountry() {
        assertArrayEquals(arrayOf(StandInAdProvider.ADMOB, StandInAdProvider.YANDEX), ad.composeAdProviderQueue())
        // With a Russian locale the queue drops to its first provider only.
        Locale.setDefault(Locale("ru", "RU"))
        assertArrayEquals(arrayOf(StandInAdProvider.ADMOB), ad.composeAdProviderQueue())
    }

    @Test
    fun unitIdsFollowTheNetwork() {
        val banner = YoAdvertising.ADMOB_BANNER_ID
        assertEquals(YoAdvertising.HUAWEI_BANNER_ID, ad.resolveUnitId("huawei", banner))
        // The myTarget network resolves to this fixed id whatever banner id is passed.
        assertEquals("380512", ad.resolveUnitId("myTarget", banner))
        assertEquals("yandex-banner-id", ad.resolveUnitId("yandex", banner))
        assertEquals(banner, ad.resolveUnitId("admob", banner))
    }

    @Test
    fun keepsTheConsentControllerOfTheStart() {
        assertTrue(ad.requestConsentController() is StandInConsentController)
    }

    @Test
    fun russianAccountWithRuAdsGetsTheRussianNetwork() {
        val context = RuntimeEnvironment.getApplication()
        // detectUserOrigin reads the SIM country set on the TelephonyManager shadow.
        shadowOf(context.getSystemService(TelephonyManager::class.java)).setSimCountryIso("ru")
        YoModel.licenseManager.detectUserOrigin(context)
        RemoteConfigService.publish("ru_ads", "true")
        // A new download picks up the published "ru_ads" value, and idling the looper lets it
        // finish before the check.
        YoModel.remoteConfig.createDownloadTask().start()
        shadowOf(Looper.getMainLooper()).idle()

        ad.initToUseRussianNetwork()

        assertTrue(ad.toUseRussianNetwork)
        assertArrayEquals(arrayOf(StandInAdProvider.YANDEX), ad.composeAdProviderQueue())
    }
}
