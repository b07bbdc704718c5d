package cardview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds only the header view; the callback supplies its content.
 */
class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    interface Callback {
        /** The header view was bound and can be filled in. */
        fun onViewBound(view: View)
    }
}
