package landscape;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.json.JSONException;
import org.json.JSONObject;
import projection.Projector;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Stage;
import yo.lib.mp.gl.landscape.context.LandscapeContext;
import yo.lib.mp.model.landscape.LandscapeInfo;
import yo.lib.mp.model.landscape.LandscapeManifest;

import static rs.core.MpLoggerKt.log;
import static rs.core.MpLoggerKt.severe;

/**
 * Shows one landscape on a stage: loads it, runs it on the stage's frames, pauses and plays it,
 * and fits its frame to the stage (the frame's full height, centred across).
 */
public class LandscapeView {

    /** Dispatched with a {@link scene.LandscapeSwitchEvent} when the view loads another landscape. */
    public final rs.core.event.Signal<rs.core.event.Event> landscapeSwitch = new rs.core.event.Signal<>();
    private final Stage stage;
    private final LandscapeContext context = new LandscapeContext();
    private final Container container = new Container();
    private Landscape landscape;
    private boolean play = true;
    private long frameDelta;
    /**
     * Records the delta even when no landscape is loaded, so getFrameDelta always gives the last
     * frame's delta.
     */
    private final Function1<Long, Unit> tickListener = deltaMs -> {
        frameDelta = deltaMs;
        if (landscape != null) {
            landscape.tick(deltaMs);
        }
        return Unit.INSTANCE;
    };
    private final Function1<Stage, Unit> resizeListener = stage -> {
        layout();
        return Unit.INSTANCE;
    };

    public LandscapeView(Stage stage) {
        this.stage = stage;
        container.setName("landscapeView");
        stage.addChild(container);
        stage.onTick.add(tickListener);
        stage.onResize.add(resizeListener);
    }

    /**
     * Loads the landscape whose files (manifest.json, ui/) are in the assets folder at assetPath, in
     * place of the one shown before, which is disposed.
     */
    public void load(Landscape landscape, String assetPath) {
        LandscapeInfo info;
        LoadResult result;
        // The stream is closed even when reading or parsing fails; the "\\A" delimiter makes
        // next() return the whole file as one token.
        try (InputStream in = stage.getRenderer().getContext().getAssets().open(assetPath + "/manifest.json")) {
            String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            info = new LandscapeInfo(LandscapeManifest.fromJson(new JSONObject(text)));
            result = new LoadResult(null);
        } catch (IOException | JSONException e) {
            severe("Landscape " + assetPath + " not loaded: " + e);
            info = new LandscapeInfo(new LandscapeManifest(null));
            result = new LoadResult(e.toString());
        }
        // Each asset path has its own preferences, with slashes made underscores:
        // "landscapes/forest" uses "landscape_landscapes_forest".
        info.setAttributeStore(stage.getRenderer().getContext().getSharedPreferences("landscape_" + assetPath.replace('/', '_'), 0));
        context.setLoadResult(result);
        // The old landscape leaves the container and is disposed before the new one is added, so
        // the container holds only one landscape at a time.
        Landscape old = this.landscape;
        if (old != null) {
            container.removeChild(old.getDisplayObject());
            old.dispose();
        }
        this.landscape = landscape;
        // The new landscape takes the view's play state before it loads.
        landscape.setPlay(play);
        container.addChild(landscape.getDisplayObject());
        landscape.load(this, info, assetPath);
        // Runs after load so the fit can use the new sky; layout does nothing until a sky exists.
        layout();
        // On the first load the event's old landscape is null.
        landscapeSwitch.dispatch(new scene.LandscapeSwitchEvent(old, landscape));
        log("Landscape " + assetPath + " loaded");
    }

    private void layout() {
        if (landscape == null || landscape.getSky() == null) {
            return;
        }
        float frameWidth = landscape.getSky().frameWidth;
        // The frame's height fills the stage: a stage 1080 high and a sky 540 high give scale 2.
        float scale = stage.getHeight() / landscape.getSky().height;
        container.setScale(scale);
        // The frame is centred across: a stage 1920 wide and a frame 800 wide at scale 2 give x =
        // 960 - 800 = 160.
        container.setX(stage.getWidth() / 2f - frameWidth / 2f * scale);
    }

    public Stage getStage() {
        return stage;
    }

    /** How much the landscape's frame is scaled on the stage. */
    public float getScale() {
        return container.getScale();
    }

    /** Where the landscape's frame starts on the stage. */
    public geom.Vector2 getOrigin() {
        return new geom.Vector2(container.getX(), container.getY());
    }

    public rs.lib.mp.gl.StageView getRenderer() {
        return stage.getRenderer();
    }

    /** The scale of the app's controls on this screen. */
    public float uiScale() {
        return app.ui.UiScale.instance.getScale();
    }

    /** Frame pixels per world unit, by depth. */
    public UnitScale getUnitScale() {
        return z -> getProjector().zoomFor(z);
    }

    public interface UnitScale {
        float valueAt(float z);
    }

    public LandscapeContext getContext() {
        return context;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    /** The milliseconds since the frame before this one. */
    public long getFrameDelta() {
        return frameDelta;
    }

    /** Runs work on the landscape's thread after the current frame. */
    public concurrent.Scheduler getScheduler() {
        return concurrent.Scheduler.INSTANCE;
    }

    public Projector getProjector() {
        // Needs a loaded landscape with a sky, or this throws a NullPointerException.
        return landscape.getSky().getProjector();
    }

    /** The camera the landscape is seen through: its projector. */
    public Projector getCamera() {
        return getProjector();
    }

    public void setPlay(boolean play) {
        // Kept in the field so that landscapes loaded later start in the same state.
        this.play = play;
        if (landscape != null) {
            landscape.setPlay(play);
        }
    }

    public void dispose() {
        // The listeners are removed first, so no tick or resize reaches the landscape once it is
        // disposed.
        stage.onTick.remove(tickListener);
        stage.onResize.remove(resizeListener);
        if (landscape != null) {
            landscape.dispose();
        }
        stage.removeChild(container);
    }
}
