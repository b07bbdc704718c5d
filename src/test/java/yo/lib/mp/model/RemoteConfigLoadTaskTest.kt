/*
 * Checks the remote config that the app's start loads. It must already be loaded with its bundled
 * values. After a newly published value, the download must not have happened at 2900 ms of looper
 * time and must have happened by 3000 ms.
 */
package yo.lib.mp.model

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import remoteconfig.RemoteConfigService
import java.time.Duration

/** The remote config as the app's start loads it (host.AppHost). */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigLoadTaskTest {
    /**
     * Shared model state, so the published value is restored at the end of the test.
     */
    private val config = YoModel.remoteConfig

    @Test
    fun loadsThenDownloadsAfterItsDelayTheFirstTime() {
        assertTrue(config.loaded)
        assertEquals("yandex-banner-id", config.getString("yandex_banner_id"))
        RemoteConfigService.publish("yandex_banner_id", "downloaded-banner")

        // 2900 ms, then 100 ms more: the download falls in that last step, at or before 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertFalse(config.wasDownloaded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        assertTrue(config.wasDownloaded)
        assertFalse(config.isDownloadRequired)
        assertEquals("downloaded-banner", config.getString("yandex_banner_id"))
        // Publishes the original value again so later tests read it.
        RemoteConfigService.publish("yandex_banner_id", "yandex-banner-id")
    }
}
