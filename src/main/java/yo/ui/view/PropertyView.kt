/*
 * A clickable vertical row with a 16sp title above a summary line. Callers set each text and the
 * vertical padding, and can read the summary back.
 */
package yo.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/** A settings row: a title over the current value. */
class PropertyView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val summaryView = TextView(context)

    init {
        orientation = VERTICAL
        isClickable = true
        titleView.textSize = 16f
        addView(titleView)
        addView(summaryView)
    }

    fun setTopBottomPadding(padding: Int) {
        // Keeps the current left and right padding and gives top and bottom the same value.
        setPadding(paddingLeft, padding, paddingRight, padding)
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setSummary(summary: String?) {
        summaryView.text = summary
    }

    /**
     * Reads back the summary view's text, as setSummary last set it.
     */
    val summary: CharSequence get() = summaryView.text
}
