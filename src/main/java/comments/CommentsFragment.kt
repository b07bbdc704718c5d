/*
 * Connects a CommentsViewModel, shared through the parent fragment, to a CommentsAdapter in a
 * RecyclerView. onCreate subscribes three listeners and starts loading for the short id and
 * optional comment hex from its arguments. attach hands over the adapter and routes Reply clicks
 * to the view-model. Both onCreate and attach push the current comments, so either may come first.
 * Status and message changes go to callbacks set by the parent, and onDestroy unsubscribes the
 * same listener objects.
 */
package comments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import cardstate.LoadingStatus
import commentsmodel.Comment
import commentsmodel.CommentsViewModel

/**
 * Loads a landscape's comments into the list it is attached to, through its parent fragment's
 * [CommentsViewModel], and tells the parent how the loading stands.
 */
class CommentsFragment : Fragment() {
    private var onLoadingStatusChange: ((LoadingStatus) -> Unit)? = null
    private var onMessage: ((String?) -> Unit)? = null
    private var adapter: CommentsAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var viewModel: CommentsViewModel? = null
    /**
     * Listeners are kept in fields so onDestroy can remove the same instances it added; the
     * callbacks they call can be set or replaced later.
     */
    private val statusListener: (LoadingStatus) -> Unit = { onLoadingStatusChange?.invoke(it) }
    private val messageListener: (String?) -> Unit = { onMessage?.invoke(it) }
    private val commentsListener: (List<Comment>?) -> Unit = { showComments(it.orEmpty()) }

    fun setOnLoadingStatusChange(callback: (LoadingStatus) -> Unit) {
        onLoadingStatusChange = callback
    }

    fun setOnMessage(callback: (String?) -> Unit) {
        onMessage = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(requireParentFragment())[CommentsViewModel::class.java]
        this.viewModel = viewModel
        viewModel.status.add(statusListener)
        viewModel.message.add(messageListener)
        viewModel.comments.add(commentsListener)
        // ARG_SHORT_ID must be present, or the !! throws. The view-model's start ignores every
        // call after its first, so recreating this fragment over the same view-model does not
        // reload.
        viewModel.start(requireArguments().getString(ARG_SHORT_ID)!!, requireArguments().getString(ARG_HEX))
        viewModel.comments.value?.let(::showComments)
    }

    /** The comments go into [adapter], a part of the [recyclerView]'s list. */
    fun attach(recyclerView: RecyclerView, adapter: CommentsAdapter) {
        this.adapter = adapter
        this.recyclerView = recyclerView
        // The index is this adapter's position, which the view-model reads as an index into its
        // own comments list.
        adapter.onReply = { index -> viewModel?.requestReply(index) }
        viewModel?.comments?.value?.let(::showComments)
    }

    /** The list takes no changes while it lays itself out: then they wait for the pass to end. */
    private fun showComments(comments: List<Comment>) {
        val adapter = adapter ?: return
        val recyclerView = recyclerView
        if (recyclerView != null && recyclerView.isComputingLayout) {
            recyclerView.post { adapter.setComments(comments) }
        } else {
            adapter.setComments(comments)
        }
    }

    override fun onDestroy() {
        viewModel?.let {
            it.status.remove(statusListener)
            it.message.remove(messageListener)
            it.comments.remove(commentsListener)
        }
        super.onDestroy()
    }

    companion object {
        private const val ARG_SHORT_ID = "shortId"
        private const val ARG_HEX = "commentHex"

        fun create(shortId: String, commentHex: String?): CommentsFragment = CommentsFragment().also {
            it.arguments = Bundle().apply {
                putString(ARG_SHORT_ID, shortId)
                putString(ARG_HEX, commentHex)
            }
        }
    }
}
