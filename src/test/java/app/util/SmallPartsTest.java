/*
 * Checks small helpers one call at a time: angle wrapping, screen-size classes and the UI scale
 * they lead to, pair formatting, shared defaults and the data-store corruption handler. No test
 * shares state with another; each screen test sets its own size through qualifiers.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.datastore.core.CorruptionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.constants.Defaults;
import app.datastore.DataStoreCorruptionHandler;
import app.display.DisplayUtils;
import app.display.PairFormatter;
import app.events.ConfigAccess;
import app.events.ConfigDefaults;
import app.geometry.AngleMath;
import app.registry.MapRegistry;
import app.ui.UiScale;

/** The small app parts that need no engine, through their public calls. */
@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void anglesWrapIntoOneTurn() {
        // 4 rad is above π, so one turn comes off: 4 − 2π ≈ −2.283.
        assertEquals(-2.283, AngleMath.instance.wrapAngle(4), 1e-3);
        assertEquals(Math.PI, AngleMath.instance.wrapAngle(Math.PI), 1e-9);
        // Both π and −π come back as π, so results lie in (−π, π].
        assertEquals(Math.PI, AngleMath.instance.wrapAngle(-Math.PI), 1e-9);
        assertEquals(-2.283f, AngleMath.instance.wrapAngleF(4f), 1e-3f);
        // −4 rad is below −π, so one turn is added: −4 + 2π ≈ 2.283.
        assertEquals(2.283f, AngleMath.instance.wrapAngleF(-4f), 1e-3f);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void phoneScreenIsNotATablet() {
        assertEquals(411, DisplayUtils.getSmallestWidthDp(RuntimeEnvironment.getApplication()));
        assertFalse(DisplayUtils.isTablet(RuntimeEnvironment.getApplication()));
        // A smallest width of 411 dp gives scale 0.35; the tablet test below expects 0.525, half
        // as much again.
        assertEquals(0.35f, UiScale.instance.getScale(), 1e-6f);
        int[] size = DisplayUtils.getRealScreenSize(RuntimeEnvironment.getApplication());
        // The qualifiers are taller than wide, so the real size in pixels is expected in portrait.
        assertTrue(size[0] > 0 && size[1] > size[0]);
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void tabletScreenScalesTheUi() {
        assertTrue(DisplayUtils.isTablet(RuntimeEnvironment.getApplication()));
        assertEquals(0.525f, UiScale.instance.getScale(), 1e-6f);
    }

    @Test
    public void pairsAreJoinedWithSeparatorsBetween() {
        // Each key is joined directly to its value and pairs are separated by ", "; with no
        // arguments there is no text.
        assertEquals("a1, b2", PairFormatter.formatPairs("a", "1", "b", "2"));
        assertEquals("", PairFormatter.formatPairs());
    }

    @Test
    public void sharedDefaults() {
        assertTrue(MapRegistry.instance.getEntries().isEmpty());
        assertSame(ConfigDefaults.getDefaultConfig(), ConfigAccess.getConfig());
        assertEquals(9, Defaults.getDefaultLevel());
    }

    @Test
    public void corruptionIsRethrown() {
        CorruptionException corruption = new CorruptionException("bad file", null);
        try {
            // fail() throws an AssertionError, which is not an Exception, so the catch below
            // cannot hide a handler that returns normally.
            new DataStoreCorruptionHandler().handleCorruption(corruption, null);
            fail();
        } catch (Exception e) {
            assertSame(corruption, e);
        }
    }
}
