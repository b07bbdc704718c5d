/*
 * Checks that choosing a landscape in the TV organizer returns it to the caller. The shared check
 * reads the ListView of the fragment in R.id.fragment_container and clicks its first item. It
 * expects RESULT_OK with that id and the activity finishing. It runs both on a fresh activity and
 * on one recreated as after a rotation.
 */
package yo.tv.landscapes

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class TvLandscapeOrganizerActivityTest {

    private fun chooseFirstAndCheck(activity: TvLandscapeOrganizerActivity) {
        // The fragment's root view is the list itself.
        val list = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView() as ListView
        // The app's landscapes, by name: the town comes before the village.
        assertEquals("landscape/town", list.adapter.getItem(0))
        // A click at position 0 chooses the first landscape.
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("landscape/town", shadowOf(activity).resultIntent.getStringExtra("landscapeId"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun organizerResultIsReturnedAndTheScreenFinishes() {
        val intent = Intent().putExtra("landscapeId", "landscape/village")
        chooseFirstAndCheck(Robolectric.buildActivity(TvLandscapeOrganizerActivity::class.java, intent).setup().get())
    }

    @Test
    fun organizerResultIsReturnedAfterRotation() {
        val controller = Robolectric.buildActivity(TvLandscapeOrganizerActivity::class.java).setup()
        // recreate() replaces the activity, and get() then returns the new instance. This intent
        // has no "landscapeId" extra.
        controller.recreate()
        chooseFirstAndCheck(controller.get())
    }
}
