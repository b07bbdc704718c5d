/*
 * Supplies a single footer row, with item id 2, under the comments list. setLoadingStatus and
 * setMessage store their value and rebind position 0. Binding picks the text from the status and
 * shows the Load more button only for MORE, and its clicks go to the callback.
 */
package cardview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cardstate.LoadingStatus
import i18n.Localizer
import yo.app.R

/** The row under the comments: how their loading stands, a message, and Load more while there are more. */
class FooterViewAdapter : RecyclerView.Adapter<FooterViewHolder>() {
    private var callback: FooterViewHolder.Callback? = null
    private var status = LoadingStatus.LOADING
    private var message: String? = null

    fun setCallback(callback: FooterViewHolder.Callback) {
        this.callback = callback
    }

    fun setLoadingStatus(status: LoadingStatus) {
        this.status = status
        notifyItemChanged(0)
    }

    fun setMessage(message: String?) {
        this.message = message
        notifyItemChanged(0)
    }

    override fun getItemCount() = 1

    override fun getItemId(position: Int) = 2L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_footer, parent, false))

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        // LOADING shows the loading text and ignores message. ERROR shows message, or a generic
        // error text when message is null. MORE and DONE show message as it is, which may be null.
        holder.message.text = when (status) {
            LoadingStatus.LOADING -> Localizer.translate("Loading...")
            LoadingStatus.ERROR -> message ?: Localizer.translate("Error")
            else -> message
        }
        holder.loadMore.text = Localizer.translate("Load more")
        holder.loadMore.visibility = if (status == LoadingStatus.MORE) View.VISIBLE else View.GONE
        holder.loadMore.setOnClickListener { callback?.onLoadMore() }
    }
}
