/*
 * Maps a long-or-short flag to Toast's duration constant.
 */
package androidutils

import android.widget.Toast

object ToastHelper {
    fun lengthOf(isLong: Boolean): Int = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
}
