/*
 * Supplies a variable number of blank full-width rows, each as tall as the comment placeholder
 * dimension, with ids from 1000 upward by position.
 */
package cardview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import yo.app.R

/** Empty rows of a comment's height that keep the list tall enough to scroll to the comments. */
class PlaceholderViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var count = 0

    fun setItemCount(count: Int) {
        val old = this.count
        this.count = count
        // Only the difference is notified. Going from 3 to 5 inserts positions 3 and 4, going from
        // 5 to 2 removes positions 2 to 4, and equal counts notify nothing.
        if (count < old) notifyItemRangeRemoved(count, old - count) else if (count > old) notifyItemRangeInserted(old, count - old)
    }

    override fun getItemCount() = count

    override fun getItemId(position: Int) = 1000L + position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = View(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            parent.resources.getDimensionPixelSize(R.dimen.comment_placeholder_height)
        )
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    }
}
