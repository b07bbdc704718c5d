/*
 * Starts the launcher's MainActivity at 1280×720 dp and checks the village landscape it shows,
 * reading the landscape and its context once in start. Painting is checked by drawing the stage
 * view into a bitmap and reading back the view's list of painted objects. Other checks change the
 * season, wind, custom JSON or activity lifecycle, then advance the main looper with idle before
 * reading the landscape's state. Action changes are observed through a listener on
 * availableActionsChange.
 */
package village;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import part.MSheet;
import part.SheetsContainer;
import rs.lib.mp.gl.StageView;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import sound.SoundChannel;
import yo.app.MainActivity;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.model.landscape.ui.LandscapeAction;

/** The village landscape as the launcher runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class VillageLandscapeTest {

    /**
     * The controller is kept, rather than only the activity, so tests can drive pause, resume,
     * stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private NewYearLandscape landscape;
    private LandscapeContext context;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        landscape = (NewYearLandscape) controller.get().getLandscapeView().getLandscape();
        context = landscape.getContext();
        // A single idleFor of 500 ms runs everything due on the main looper within that span.
        idle(500);
    }

    @Test
    public void villageLoadsAndShowsItsParts() {
        assertTrue(landscape.getArena().getChildren().contains(landscape.getHouse()));
        Set<String> painted = new HashSet<>();
        boolean waterPainted = false;
        for (DisplayObject o : paint()) {
            painted.add(o.getName());
            // Water is recognised by type, so any painted MSheet counts whatever its name.
            waterPainted |= o instanceof MSheet;
        }
        for (String name : new String[] {"sky", "hill1", "hill2", "hill3", "firs", "pond_bottom", "pond_top",
                "house", "fence", "ground", "road", "ground_front", "foreground", "cloud", "balloon", "bird"}) {
            // The name is the assertion message, so a failure reports which part was not painted.
            assertTrue(name, painted.contains(name));
        }
        assertTrue(waterPainted);
    }

    @Test
    public void pondRipplesAndReflectsWithTheWindUnlessFrozen() {
        context.setSeasonId("summer");
        // find returns the first MSheet in a depth-first walk of the stage; its parent holds both
        // the main sheet and its reflection.
        MSheet water = find(controller.get().getStageView().getStage(), MSheet.class);
        SheetsContainer sheets = (SheetsContainer) water.getParent();
        MSheet main = sheets.getMainSheet();
        // The reflection is whichever of the first two sheets is not the main one, so the check
        // does not depend on their order.
        MSheet reflection = sheets.getSheets().get(0) == main ? sheets.getSheets().get(1) : sheets.getSheets().get(0);
        context.getWeather().setWindSpeed(0f);
        idle(100);
        // Read after 100 ms of zero wind, these calm values are the baseline for the windy and
        // frozen checks.
        float calmOffset = main.offset;
        float calmAlpha = main.getAlpha();
        context.getWeather().setWindSpeed(10f);
        idle(100);
        assertTrue(main.offset > calmOffset);
        assertTrue(main.getAlpha() > calmAlpha);
        // The reflection's offset is 2.5 times the main one; a main offset of 4 gives 10.
        assertEquals(main.offset * 2.5f, reflection.offset, 1e-9f);
        context.setSeasonId("winter");
        idle(100);
        // In winter both offsets are exactly zero while the wind is still 10, yet alpha stays
        // above the calm value.
        assertEquals(0f, main.offset, 0f);
        assertEquals(0f, reflection.offset, 0f);
        assertTrue(main.getAlpha() > calmAlpha);
    }

    @Test
    public void actionsFollowTheSeason() {
        context.setSeasonId("summer");
        assertArrayEquals(new String[] {"scythe", "mushroom", "sunbathe", "spade", "tamburin", "swim", "duck",
                "artist", "kite"}, ids(landscape.getActions()));
        int[] changes = new int[1];
        // The listener is a Kotlin function returning Unit, so the Java lambda returns
        // Unit.INSTANCE.
        landscape.availableActionsChange.add(() -> {
            changes[0]++;
            return Unit.INSTANCE;
        });
        context.setSeasonId("winter");
        assertArrayEquals(new String[] {"ski", "snowball", "skating", "tamburin", "snowman", "sleigh", "kite"},
                ids(landscape.getActions()));
        // One season switch must fire the change signal exactly once.
        assertEquals(1, changes[0]);
    }

    @Test
    public void customJsonShowsOrHidesTheForeground() throws Exception {
        assertTrue(landscape.getForeground().isVisible());
        // The change takes effect with no idling, and the painted list confirms that the hidden
        // foreground is not drawn.
        landscape.getInfo().setCustomJson(new JSONObject("{\"show_foreground\": false}"));
        assertFalse(landscape.getForeground().isVisible());
        for (DisplayObject o : paint()) {
            assertNotEquals("foreground", o.getName());
        }
        landscape.getInfo().setCustomJson(new JSONObject("{\"show_foreground\": true}"));
        assertTrue(landscape.getForeground().isVisible());
    }

    @Test
    public void pauseStopsWindAndSoundAndDisposeReleasesThem() {
        // The first sound channel must be the wind, playing right after start.
        SoundChannel wind = context.getSoundManager().getChannels().get(0);
        assertEquals("wind", wind.getName());
        assertTrue(wind.isPlaying());
        controller.pause();
        assertFalse(wind.isPlaying());
        // Read while paused; the weather change below must not reach the context's wind speed over
        // the next second.
        float speed = context.getWindSpeed();
        context.getWeather().setWindSpeed(speed + 10f);
        idle(1000);
        assertEquals(speed, context.getWindSpeed(), 0f);
        controller.resume();
        idle(1000);
        assertTrue(wind.isPlaying());
        // With a delta of 0.5, this requires the speed to have moved by more than 0.5 after
        // resuming.
        assertNotEquals(speed, context.getWindSpeed(), 0.5f);
        controller.pause().stop().destroy();
        assertTrue(landscape.isDisposed());
        assertTrue(wind.isDisposed());
        // The disposed landscape no longer follows the season with its actions.
        int[] changes = new int[1];
        landscape.availableActionsChange.add(() -> {
            changes[0]++;
            return Unit.INSTANCE;
        });
        context.setSeasonId("summer");
        context.setSeasonId("winter");
        assertEquals(0, changes[0]);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<DisplayObject> paint() {
        StageView view = controller.get().getStageView();
        // The bitmap matches the view's size, so the whole stage is drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A copy is returned, so a later draw cannot change the list a test is reading.
        return new ArrayList<>(view.getPainted());
    }

    /**
     * Each child is tested before its own children are searched; null means no match anywhere
     * below the container.
     */
    private static <T> T find(Container container, Class<T> type) {
        for (DisplayObject child : container.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String[] ids(LandscapeAction[] actions) {
        String[] ids = new String[actions.length];
        for (int i = 0; i < actions.length; i++) {
            ids[i] = actions[i].getId();
        }
        return ids;
    }
}
