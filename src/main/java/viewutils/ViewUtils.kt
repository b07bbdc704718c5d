package viewutils

import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver

fun View.inflater(): LayoutInflater = LayoutInflater.from(context)

/** Runs the block once, after the next layout pass. */
fun View.observeLayoutAndRun(block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removed before the block runs, so the block runs only once, even if it triggers
            // another layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

/** Shown, or gone from the layout. */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/** Shown, or hidden while keeping its place. */
fun View.setShown(shown: Boolean) {
    visibility = if (shown) View.VISIBLE else View.INVISIBLE
}
