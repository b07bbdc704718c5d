/*
 * Shows the settings screen under a localized title. A preference fragment, inflated from the
 * settings XML resource, fills the activity's whole content view.
 */
package yo.ui.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import s4.LocalizedStrings
import yo.app.R

/** The settings menu: the temperature unit, the weather settings and About. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = LocalizedStrings.get("Settings")
        // Only on a fresh start: after a recreation the fragment manager brings back the existing
        // fragment, so none is built anew.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, SettingsFragment()).commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.settings, rootKey)
        }
    }
}
