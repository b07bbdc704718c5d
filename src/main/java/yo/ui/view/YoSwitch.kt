package yo.ui.view

import android.content.Context
import androidx.appcompat.widget.SwitchCompat

/** A settings switch row, with an optional summary that reads it out to accessibility services. */
class YoSwitch(context: Context) : SwitchCompat(context) {
    fun setSummary(summary: String?) {
        // The summary is not drawn; it is only read out as the content description.
        contentDescription = summary
    }
}
