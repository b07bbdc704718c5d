package yd

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import rs.lib.mp.ui.ListItem

/** Shows each item's title, and its summary below when it has one, in a two-line row layout. */
class ListItemAdapter(context: Context, layout: Int, items: List<ListItem>) :
    ArrayAdapter<ListItem>(context, layout, android.R.id.text1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The base adapter reuses convertView and fills text1 with the item's toString, which the
        // title then replaces.
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)!!
        view.findViewById<TextView>(android.R.id.text1).text = item.title
        val summary = view.findViewById<TextView>(android.R.id.text2)
        summary.text = item.summary
        // Hidden when empty, so single-line items don't keep a blank second line.
        summary.visibility = if (item.summary.isNullOrEmpty()) View.GONE else View.VISIBLE
        return view
    }
}
