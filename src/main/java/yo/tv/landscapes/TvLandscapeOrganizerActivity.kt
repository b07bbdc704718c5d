/*
 * Hosts an OrganizerFragment and turns the organizer's outcome into this activity's result. The
 * activity's intent extras become the fragment's arguments. Once a result callback is registered
 * on the activity-scoped LandscapeOrganizerViewModel, a result is written into an Intent, returned
 * with RESULT_OK, and the activity finishes. The callback is registered either when a newly
 * created fragment fires its onReady event or straight away in doCreate when the container already
 * holds a fragment.
 */
package yo.tv.landscapes

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import b5.AppLog
import ki.OrganizerFragment
import pi.SingleFragmentActivity
import qa.LandscapeOrganizerViewModel
import ra.OrganizerResultIntents
import rs.core.event.EventListeners
import yo.app.R
import yo.host.ui.landscape.OrganizerViewModelFactory
import yo.lib.mp.model.ui.LandscapeOrganizerResult
import z8.ModelAccess

/**
 * TV landscape organizer activity.
 */
class TvLandscapeOrganizerActivity : SingleFragmentActivity(ModelAccess.shared, R.id.fragment_container) {
    override fun doCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.tv_landscape_organizer_activity)
        AppLog.debug("TvLandscapeOrganizerActivity", "doCreate: %s", intent)
        // An existing fragment gets no onReady listener from createContentFragment here, so the
        // callback is attached directly.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) != null) {
            observeResult()
        }
    }

    override fun createContentFragment(savedInstanceState: Bundle?): OrganizerFragment {
        val fragment = OrganizerFragment()
        fragment.arguments = intent.extras
        fragment.onReady.listenOnce(EventListeners.create { fragment: Fragment -> onOrganizerReady(fragment) })
        return fragment
    }

    private fun onOrganizerReady(fragment: Fragment) = observeResult()

    private fun observeResult() {
        // ViewModelProvider scoped to this activity returns the same instance on each call, so
        // calling this again targets one view model.
        val viewModel = ViewModelProvider(this, OrganizerViewModelFactory.create()).get(LandscapeOrganizerViewModel::class.java)
        viewModel.setResultCallback { result: LandscapeOrganizerResult ->
            finishWithResult(result)
        }
    }

    private fun finishWithResult(result: LandscapeOrganizerResult) {
        val data = Intent()
        OrganizerResultIntents.write(result, data)
        setResult(RESULT_OK, data)
        finish()
    }

}
