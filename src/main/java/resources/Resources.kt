/*
 * Fetches Android resources from the app host's context on every get call.
 */
package resources

import host.AppHost

/** The app's resources. */
class Resources {
    fun get(): android.content.res.Resources = AppHost.instance().context.resources

    companion object {
        val instance = Resources()
    }
}
