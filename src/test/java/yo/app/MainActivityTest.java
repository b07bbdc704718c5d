/*
 * Builds the launcher activity through setup (create, start, resume, visible) and checks that its
 * stage view exists and is attached to the activity's window.
 */
package yo.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheLandscapeView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.getStageView());
        assertTrue(activity.getStageView().isAttachedToWindow());
    }
}
