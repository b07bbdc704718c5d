package cardview

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import i18n.Localizer
import landscapes.LandscapeItem
import yo.app.R

/** Shows what is known of the landscape on the server: its id and what it offers. */
class ServerInfoFragment : Fragment() {
    private var item: LandscapeItem? = null

    fun bindView(view: View) {
        // Shows nothing when the fragment was made without create.
        val item = item ?: return
        // Counts zero actions when the info or manifest is missing.
        val actions = item.info?.manifest?.actions?.size ?: 0
        view.findViewById<TextView>(R.id.server_info_text).text =
            Localizer.format("Landscape \"{0}\", {1} actions", item.shortId, actions)
    }

    companion object {
        fun create(item: LandscapeItem): ServerInfoFragment = ServerInfoFragment().also { it.item = item }
    }
}
