package yo.host.ui.landscape.card

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.landscape.card.LandscapeCardFragment
import yo.app.R

/**
 * Hosts the landscape card. It is started for a result, with the landscape's id in the
 * "landscapeId" extra (and optionally "scrollToComments" and "commentHex"); the extras are the
 * card's arguments, and the card sets the result and finishes.
 */
class LandscapeCardDialogActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        setContentView(container)
        // On recreation the fragment manager restores the card, and adding it again would stack a
        // second one.
        if (savedInstanceState == null) {
            val fragment = LandscapeCardFragment()
            // An empty bundle when started without extras, so the card always has arguments.
            fragment.arguments = intent.extras ?: Bundle()
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment, TAG).commit()
        }
    }

    @Deprecated("The card handles back itself first")
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag(TAG) as? LandscapeCardFragment
        // The card sees back first; the activity handles it only when the card does not consume
        // it.
        if (fragment != null && fragment.handleBackPressed()) return
        @Suppress("DEPRECATION")
        super.onBackPressed()
    }

    companion object {
        const val TAG = "LandscapeCardFragment"
    }
}
