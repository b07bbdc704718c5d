package yo.ui.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference

class CustomListPreference: ListPreference {

    /**
     * Only the programmatic constructor clears the summary provider; inflated instances keep whatever their
     * attributes set.
     */
    constructor(context: Context) : super(context) {
        setSummaryProvider(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Always returns null, overriding the value that ListPreference would otherwise supply.
     */
    override fun getSummary(): CharSequence? {
        return null
    }
}
