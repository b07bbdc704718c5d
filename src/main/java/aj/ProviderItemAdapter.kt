/*
 * Binds the current-weather settings list, using one row layout for every item kind and setting
 * each row's text, click target, action button and background from its item. The owner fills the
 * list through items() and wires the click lambdas. These report an adapter position for
 * providers, stations and removal, and the item itself for use, headers and retry. Highlighting
 * keeps one chosen item per kind. An empty item counts as the station kind, so highlighting it
 * clears the highlighted station.
 */
package aj

import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ej.EmptyItem
import ej.ErrorItem
import ej.HeaderItem
import ej.ItemType
import ej.ListItem
import ej.ProviderItem
import ej.StationItem
import s4.LocalizedStrings
import yo.app.R
import yo.lib.mp.model.YoModel

/**
 * The rows of the current-weather settings: headers fold, providers and stations are clicked by
 * position, a station's button uses it (or removes the one in use), the error row retries.
 */
class ProviderItemAdapter : RecyclerView.Adapter<ProviderItemAdapter.Holder>() {
    private val items = ArrayList<ListItem>()
    /**
     * Chosen item per kind key from kind(); highlighting a second item of a kind replaces the
     * first.
     */
    private val highlighted = HashMap<Int, ListItem>()

    var onProviderClick: (Int) -> Unit = {}
    var onStationClick: (Int) -> Unit = {}
    var onItemClick: (ListItem) -> Unit = {}
    var onRefreshClick: () -> Unit = {}
    var onRemoveClick: (Int) -> Unit = {}
    var onHeaderClick: (HeaderItem) -> Unit = {}

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.text)
        val action: Button = view.findViewById(R.id.action)
    }

    /**
     * Returns the live list, so the caller must notify the adapter after changing it or the rows
     * go stale.
     */
    fun items(): MutableList<ListItem> = items

    fun indexOf(item: ListItem) = items.indexOf(item)

    /** Marks the item as the chosen one of its kind; the empty item is the choice of no station. */
    fun highlight(item: ListItem) {
        highlighted[kind(item)] = item
        // Every row is redrawn, since the row chosen before in that kind must lose its colour too.
        notifyDataSetChanged()
    }

    /**
     * Compares by identity, so an equal but distinct item is not shown as chosen.
     */
    fun isHighlighted(item: ListItem) = highlighted[kind(item)] === item

    private fun kind(item: ListItem) = if (item.type == ItemType.TYPE_EMPTY) ItemType.TYPE_STATION else item.type

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.weather_settings_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        // Rows are recycled, so each bind first clears the button, bold type and click listener an
        // earlier item may have left.
        holder.action.visibility = View.GONE
        holder.text.setTypeface(null, Typeface.NORMAL)
        view.setOnClickListener(null)
        view.setBackgroundColor(if (isHighlighted(item)) HIGHLIGHT else Color.TRANSPARENT)
        when (item) {
            is HeaderItem -> {
                holder.text.text = item.title
                holder.text.setTypeface(null, Typeface.BOLD)
                view.setOnClickListener { onHeaderClick(item) }
            }
            is ProviderItem -> {
                // Premium providers get a full-version suffix unless the license is unlimited;
                // their click is still reported.
                val locked = item.premium && !YoModel.licenseManager.isUnlimited
                holder.text.text = if (locked) item.name + " (" + LocalizedStrings.localize("full version") + ")" else item.name
                // The position is read at click time, so it follows shifted items; it is -1 if the
                // row has already left the adapter.
                view.setOnClickListener { onProviderClick(holder.bindingAdapterPosition) }
            }
            is StationItem -> {
                holder.text.text = item.name + ", " + item.distanceKm + " km"
                view.setOnClickListener { onStationClick(holder.bindingAdapterPosition) }
                holder.action.visibility = View.VISIBLE
                // The chosen station's button removes it by position; any other station's button
                // passes the item itself to be used.
                if (isHighlighted(item)) {
                    holder.action.text = LocalizedStrings.localize("Remove")
                    holder.action.setOnClickListener { onRemoveClick(holder.bindingAdapterPosition) }
                } else {
                    holder.action.text = LocalizedStrings.localize("Use")
                    holder.action.setOnClickListener { onItemClick(item) }
                }
            }
            is ErrorItem -> {
                holder.text.text = item.text
                holder.action.visibility = View.VISIBLE
                holder.action.text = item.retryText
                holder.action.setOnClickListener { onRefreshClick() }
            }
            is EmptyItem -> holder.text.text = item.text
            else -> holder.text.text = LocalizedStrings.localize("Loading...")
        }
    }

    companion object {
        /**
         * ARGB colour with full alpha; the Long literal is narrowed with toInt, which keeps its
         * low 32 bits.
         */
        private const val HIGHLIGHT = 0xFFBBDEFB.toInt()
    }
}
