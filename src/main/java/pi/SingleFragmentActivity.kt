package pi

import android.os.Bundle
import androidx.fragment.app.Fragment
import z8.ModelAccess

/**
 * A screen that shows one fragment in the view [containerId]: [doCreate] sets up the screen, then
 * the fragment from [createContentFragment] is added, unless one was restored there.
 */
abstract class SingleFragmentActivity(access: ModelAccess, private val containerId: Int) : BaseActivity(access) {

    protected open fun doCreate(savedInstanceState: Bundle?) {}

    protected abstract fun createContentFragment(savedInstanceState: Bundle?): Fragment

    override fun doCreateActivity(savedInstanceState: Bundle?) {
        // doCreate has to set a content view that holds containerId before the fragment is added.
        doCreate(savedInstanceState)
        // After recreation the fragment manager restores the old fragment there, and adding
        // another would stack a second one on it.
        if (supportFragmentManager.findFragmentById(containerId) == null) {
            supportFragmentManager.beginTransaction()
                .add(containerId, createContentFragment(savedInstanceState))
                .commit()
        }
    }
}
