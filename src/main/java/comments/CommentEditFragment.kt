/*
 * Wires the comment editor inside a section view. It sets the localized hint and button text. On
 * Publish it passes the typed text to the parent fragment's CommentsViewModel.
 */
package comments

import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import commentsmodel.CommentsViewModel
import i18n.Localizer
import yo.app.R

/** The new-comment editor in the comments section; Publish goes through the parent's comments view-model. */
class CommentEditFragment : Fragment() {
    fun bindView(section: View) {
        val edit = section.findViewById<EditText>(R.id.comment_edit)
        edit.hint = Localizer.translate("Your comment")
        val publish = section.findViewById<Button>(R.id.comment_publish)
        publish.text = Localizer.translate("Publish")
        publish.setOnClickListener {
            ViewModelProvider(requireParentFragment())[CommentsViewModel::class.java].publish(edit.text.toString())
            // The field is cleared even when publish drops blank text or waits for a user name.
            edit.text.clear()
        }
    }
}
