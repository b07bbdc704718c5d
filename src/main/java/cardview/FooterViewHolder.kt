/*
 * Holds the footer's message text and Load more button; Callback receives the Load more clicks.
 */
package cardview

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import yo.app.R

class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    interface Callback {
        fun onLoadMore()
    }

    val message: TextView = view.findViewById(R.id.footer_message)
    val loadMore: Button = view.findViewById(R.id.load_more_button)
}
