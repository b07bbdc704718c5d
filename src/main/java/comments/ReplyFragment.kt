/*
 * Builds a reply panel inside a container view supplied by the host, replacing whatever the
 * container held, and reports opening and closing through onVisibilityChange. Send passes the text
 * and the replied-to comment to the parent fragment's CommentsViewModel, then closes the panel.
 */
package comments

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import commentsmodel.Comment
import commentsmodel.CommentsViewModel
import i18n.Localizer
import yo.app.R

/** The reply panel, shown in the container it is given; Send replies through the parent's comments view-model. */
class ReplyFragment : Fragment() {
    private var container: ViewGroup? = null
    private var onVisibilityChange: ((Boolean) -> Unit)? = null
    private var open = false

    fun setContainer(container: ViewGroup) {
        this.container = container
    }

    fun setOnVisibilityChange(callback: (Boolean) -> Unit) {
        onVisibilityChange = callback
    }

    fun isOpen(): Boolean = open

    fun openReply(comment: Comment, label: String) {
        // setContainer must be called first, or this throws IllegalStateException.
        val container = checkNotNull(container)
        container.removeAllViews()
        val panel = LayoutInflater.from(container.context).inflate(R.layout.reply_panel, container, false)
        panel.findViewById<TextView>(R.id.reply_label).text = label
        val edit = panel.findViewById<EditText>(R.id.reply_edit)
        val send = panel.findViewById<Button>(R.id.reply_send)
        send.text = Localizer.translate("Send")
        send.setOnClickListener {
            ViewModelProvider(requireParentFragment())[CommentsViewModel::class.java].reply(comment, edit.text.toString())
            // The panel closes even when reply drops blank text.
            close()
        }
        container.addView(panel)
        open = true
        onVisibilityChange?.invoke(true)
    }

    fun close() {
        // close reports false even when no panel was open.
        container?.removeAllViews()
        open = false
        onVisibilityChange?.invoke(false)
    }
}
