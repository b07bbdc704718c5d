/*
 * A full-size translucent black overlay with a centred spinner and a white message pinned to the
 * bottom centre. Because it is clickable it takes every tap, and hides itself on one only while
 * cancelable.
 */
package yo.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A veil over the screen with a spinner and a message; a cancelable one hides on a tap. */
class ProgressView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val textView = TextView(context)
    private var cancelable = false

    init {
        // Alpha 160 of 255, about 63% opaque black.
        setBackgroundColor(Color.argb(160, 0, 0, 0))
        // Clickable so touches stop here instead of reaching the views beneath the overlay.
        isClickable = true
        addView(ProgressBar(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        textView.setTextColor(Color.WHITE)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM))
        // Sets the view to GONE on a tap when cancelable; otherwise the tap is swallowed with no
        // effect.
        setOnClickListener { if (cancelable) visibility = GONE }
    }

    fun setText(text: String?) {
        textView.text = text
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }
}
