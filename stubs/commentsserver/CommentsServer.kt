package commentsserver

import android.os.Handler
import android.os.Looper
import commentsmodel.Comment

/**
 * Stand-in for the landscape comments server, which is an outside service. It keeps the comments
 * in memory, per landscape, newest last, and answers on the main looper after the current work, as
 * a network answer would arrive.
 */
object CommentsServer {
    class Page(val comments: List<Comment>, val hasMore: Boolean)

    private val comments = HashMap<String, MutableList<Comment>>()
    private val handler = Handler(Looper.getMainLooper())
    private var nextId = 1L

    /** Up to [limit] comments from [offset] on. */
    fun load(shortId: String, offset: Int, limit: Int, callback: (Page) -> Unit) {
        handler.post {
            val all = comments[shortId].orEmpty()
            val end = minOf(all.size, offset + limit)
            callback(Page(if (offset < end) all.subList(offset, end).toList() else emptyList(), end < all.size))
        }
    }

    fun post(shortId: String, author: String, text: String, parentHex: String?, callback: (Comment) -> Unit) {
        val comment = Comment((nextId++).toString(16), Comment.Author(author), text, parentHex)
        comments.getOrPut(shortId) { ArrayList() }.add(comment)
        handler.post { callback(comment) }
    }

    /** What the server holds for the landscape. */
    fun commentsOf(shortId: String): List<Comment> = comments[shortId].orEmpty()

    fun clear() {
        comments.clear()
    }
}
