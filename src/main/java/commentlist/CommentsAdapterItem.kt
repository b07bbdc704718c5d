package commentlist

import androidx.recyclerview.widget.RecyclerView
import commentsmodel.Comment

/** A comment in the list, with the holder that shows it while it is bound. */
class CommentsAdapterItem(val comment: Comment) {
    val label: String get() = "${comment.author.name}: ${comment.text}"
    /**
     * Set while a holder shows this comment; cleared when the holder is rebound or recycled.
     */
    var viewHolder: RecyclerView.ViewHolder? = null
}
