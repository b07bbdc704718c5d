/*
 * Copies an organizer result's landscape id into an intent's extras under one key.
 */
package ra

import android.content.Intent
import yo.lib.mp.model.ui.LandscapeOrganizerResult

object OrganizerResultIntents {
    const val LANDSCAPE_ID = "landscapeId"

    @JvmStatic
    fun write(result: LandscapeOrganizerResult, intent: Intent) {
        intent.putExtra(LANDSCAPE_ID, result.landscapeId)
    }
}
