package yo.lib.mp.model

import remoteconfig.RemoteConfigService
import rs.core.task.Task

/**
 * The app's remote settings: the defaults shipped with the app, replaced by the values the
 * remote-config service downloads. A download is required when none was made for
 * [DOWNLOAD_INTERVAL_MS], and at every start of a testing build.
 */
class RemoteConfig {
    val service = RemoteConfigService()

    /** Set once the load task has put the defaults and the last downloaded values in place. */
    var loaded = false

    val wasDownloaded: Boolean
        get() = service.lastDownloadTime != 0L

    val isDownloadRequired: Boolean
        get() = service.isTestMode || System.currentTimeMillis() - service.lastDownloadTime >= DOWNLOAD_INTERVAL_MS

    fun createDownloadTask(): Task = service.createDownloadTask()

    fun getString(key: String): String? = service.getString(key)

    /**
     * A missing value, or anything but "true" in any case, reads as false.
     */
    fun getBoolean(key: String): Boolean = getString(key).toBoolean()

    fun requireString(key: String): String = checkNotNull(getString(key)) { "No remote config value for $key" }

    companion object {
        const val DOWNLOAD_INTERVAL_MS = 12 * 60 * 60 * 1000L
    }
}
