/*
 * Robolectric tests for the time indicator at the top of the launcher's screen. The first test
 * sets the system 12/24-hour setting, builds MainActivity and checks the indicator's width in
 * pixels and its label's pattern. It then changes the format and the device qualifiers, each time
 * sending ACTION_TIME_CHANGED so the indicator lays itself out again. Widths are read at xhdpi, 2
 * pixels a dp. The second test checks that a custom icon is added as the indicator's child.
 */
package landscape.ui

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rs.lib.mp.pixi.Container
import yo.app.MainActivity
import java.time.Duration

/** The time at the top of the launcher's screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TimeIndicatorTest {

    @Test
    fun sizesForPhoneTabletAnd12HourTimeAndFollowsTheMoment() {
        val context = RuntimeEnvironment.getApplication()
        // Written before the activity is built, so the first layout already uses 24-hour time.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "24")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val indicator = activity.screen.timeIndicator
        // A phone at 2 pixels a dp, 24-hour time: 100 dp.
        assertEquals(200f, indicator.width)
        // The label text doubles as the failure message, so a mismatch shows what was displayed.
        assertTrue(indicator.getLabel().text, indicator.getLabel().text.matches(Regex("\\d\\d:\\d\\d")))

        // The clock's format changes: the moment moves on, and the label and width follow.
        Settings.System.putString(context.contentResolver, Settings.System.TIME_12_24, "12")
        clockChanged(activity)
        // 240 pixels at 2 a dp is 120 dp, 20 dp wider than in 24-hour form to fit the AM/PM
        // suffix.
        assertEquals(240f, indicator.width)
        assertTrue(indicator.getLabel().text, indicator.getLabel().text.matches(Regex("\\d+:\\d\\d [AP]M")))

        // The leading "+" adds the television UI mode to the current qualifiers instead of
        // replacing them.
        RuntimeEnvironment.setQualifiers("+television")
        clockChanged(activity)
        // 312 pixels is 156 dp on a television.
        assertEquals(312f, indicator.width)

        // Without "+" the qualifiers are replaced, which drops television and gives a 800x1280 dp
        // screen at the same density.
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-xhdpi")
        clockChanged(activity)
        // 360 pixels is 180 dp for the larger screen.
        assertEquals(360f, indicator.width)
    }

    @Test
    fun showsTheCustomIconItIsGiven() {
        val indicator = Robolectric.buildActivity(MainActivity::class.java).setup().get().screen.timeIndicator
        val icon = Container()
        indicator.setCustomIcon(icon)
        // assertSame checks the parent by identity: the icon object passed in is attached
        // directly, not copied or wrapped.
        assertSame(indicator, icon.parent)
    }

    private fun clockChanged(activity: MainActivity) {
        // The broadcast is what makes the indicator pick up the changed setting and qualifiers;
        // the qualifier changes alone are not expected to resize it.
        activity.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        idle()
    }

    private fun idle() {
        // Ten 16 ms steps, about 160 ms of main-looper time, enough for the broadcast and the
        // following layout.
        for (i in 0 until 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }
}
