/*
 * Gives the app's fragments a shared frame: onCreateView is final and hands view creation to
 * doCreateView, and onDestroy logs under logTag, runs doDestroy, then the platform's onDestroy.
 */
package common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import rs.core.log

/** The app's fragments: a view made in [doCreateView], back handling and a destroy hook. */
abstract class BaseFragment : Fragment() {
    /**
     * Logged with onDestroy; only setLogTag changes it.
     */
    protected var logTag = "BaseFragment"
        private set

    fun setLogTag(tag: String) {
        logTag = tag
    }

    @Suppress("DEPRECATION")
    fun setMenuEnabled(enabled: Boolean) {
        setHasOptionsMenu(enabled)
    }

    fun updateMenu() {
        // Does nothing while the fragment has no activity.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Does nothing unless the activity is an AppCompatActivity with a support action bar.
     */
    fun setToolbarTitle(title: String?) {
        (activity as? AppCompatActivity)?.supportActionBar?.title = title
    }

    /**
     * Final, so subclasses build their view in doCreateView.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        doCreateView(inflater, container, savedInstanceState)

    open fun doCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null

    /** True when the fragment took the back press. */
    open fun handleBackPressed(): Boolean = false

    override fun onDestroy() {
        log(logTag, "onDestroy")
        // The subclass hook runs before the platform's onDestroy.
        doDestroy()
        super.onDestroy()
    }

    open fun doDestroy() {
    }
}
