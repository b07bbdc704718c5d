/*
 * Shows comment rows with stable ids derived from each comment's hex. setComments reuses existing
 * items by hex. When the new list starts with the old one it sends a range insert, and otherwise
 * it rebinds everything. Binding links holder and item both ways, and rebinding or recycling
 * clears the old link. Reply clicks report the row's current position through onReply.
 */
package comments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import commentlist.CommentsAdapterItem
import commentsmodel.Comment
import i18n.Localizer
import yo.app.R

/** The comments rows of the card's list; each has a Reply button. */
class CommentsAdapter : RecyclerView.Adapter<CommentsAdapter.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val author: TextView = view.findViewById(R.id.comment_author)
        val text: TextView = view.findViewById(R.id.comment_text)
        val reply: Button = view.findViewById(R.id.comment_reply)
        var item: CommentsAdapterItem? = null
    }

    private var items: List<CommentsAdapterItem> = emptyList()
    var onReply: ((Int) -> Unit)? = null

    init {
        setHasStableIds(true)
    }

    /** Shows the comments; rows already shown stay, and only new ones are bound. */
    fun setComments(comments: List<Comment>) {
        val oldHexes = items.map { it.comment.hex }
        val hexes = comments.map { it.hex }
        if (hexes == oldHexes) return
        val old = items.associateBy { it.comment.hex }
        items = comments.map { old[it.hex] ?: CommentsAdapterItem(it) }
        // For example, old [a, b] and new [a, b, c, d] inserts 2 rows at position 2, while new [b,
        // c] falls back to a full change.
        if (hexes.take(oldHexes.size) == oldHexes) {
            notifyItemRangeInserted(oldHexes.size, hexes.size - oldHexes.size)
        } else {
            notifyDataSetChanged()
        }
    }

    fun getItemAt(index: Int): CommentsAdapterItem = items[index]

    override fun getItemCount() = items.size

    /**
     * The hex is parsed in base 16, so "ff" becomes 255 and id 1000255; a hex that does not parse
     * throws here.
     */
    override fun getItemId(position: Int): Long = items[position].comment.hex.toLong(16) + FIRST_ID

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Clears the link from the item this holder showed before, so no item points at a holder
        // that now shows another comment.
        holder.item?.viewHolder = null
        holder.item = item
        item.viewHolder = holder
        holder.author.text = item.comment.author.name
        holder.text.text = item.comment.text
        holder.reply.text = Localizer.translate("Reply")
        holder.reply.setOnClickListener { onReply?.invoke(holder.bindingAdapterPosition) }
    }

    override fun onViewRecycled(holder: Holder) {
        holder.item?.viewHolder = null
        holder.item = null
    }

    companion object {
        /** Comment ids start past the header, footer and placeholder rows' ids. */
        const val FIRST_ID = 1_000_000L
    }
}
