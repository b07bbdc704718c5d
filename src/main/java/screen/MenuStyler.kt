/*
 * Turns on the dividers that MenuCompat draws between a menu's item groups.
 */
package screen

import android.view.Menu
import androidx.core.view.MenuCompat

object MenuStyler {
    fun style(menu: Menu) {
        MenuCompat.setGroupDividerEnabled(menu, true)
    }
}
