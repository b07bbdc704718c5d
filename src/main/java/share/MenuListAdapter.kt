/*
 * Shows menu items in the platform's one-line list row. The row's TextView gets the emoji and the
 * label as its text, and the item's icon as its left drawable.
 */
package share

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import common.MenuListItem

/** Shows menu items as rows of emoji, icon and label. */
class MenuListAdapter(context: Context, items: List<MenuListItem>) :
    ArrayAdapter<MenuListItem>(context, android.R.layout.simple_list_item_1, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        val item = getItem(position)!!
        // A missing emoji or label is left out, so no stray space appears.
        view.text = listOfNotNull(item.emoji, item.label).joinToString(" ")
        view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
        return view
    }
}
