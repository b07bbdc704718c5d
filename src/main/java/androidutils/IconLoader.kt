/*
 * Loads a drawable resource and applies a tint colour to it.
 */
package androidutils

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object IconLoader {
    /** The drawable, tinted with the colour. */
    fun loadTinted(context: Context, resId: Int, tint: Int): Drawable? {
        // Mutating first keeps the tint off other users of the resource; a missing drawable gives
        // null.
        val drawable = ContextCompat.getDrawable(context, resId)?.mutate() ?: return null
        drawable.setTint(tint)
        return drawable
    }
}
