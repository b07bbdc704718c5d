package cardview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import yo.app.R

/** The card's header row: toolbar, cover, buttons and settings; the callback fills it in. */
class HeaderViewAdapter(private val callback: HeaderViewHolder.Callback) : RecyclerView.Adapter<HeaderViewHolder>() {
    override fun getItemCount() = 1

    /**
     * A fixed id, apart from the footer's 2 and the placeholders' ids.
     */
    override fun getItemId(position: Int) = 1L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_header, parent, false))

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // The callback fills the view on every bind, including each refresh.
        callback.onViewBound(holder.itemView)
    }

    /** Binds the header again. */
    fun refresh() {
        notifyItemChanged(0)
    }
}
