package rs.lib.mp.pixi;

import rs.core.event.Signal;
import rs.lib.mp.gl.StageView;
import rs.lib.mp.gl.TextureAssets;

/**
 * The root of the scene graph, as big as the view that draws it. The view calls {@link #tick}
 * once a frame and {@link #setSize} when its size changes.
 */
public class Stage extends Container {

    /** Once a frame, with the milliseconds since the last frame. */
    public final Signal<Long> onTick = new Signal<>();
    public final Signal<Stage> onResize = new Signal<>();
    /** Each touch on the stage. */
    public final Signal<RsMotionEvent> onMotion = new Signal<>();

    private final StageView renderer;
    private final TextureAssets assets = new TextureAssets();
    /**
     * This is made during construction, before the renderer is set. It reads the renderer only
     * when asked, so that order does no harm.
     */
    private final rs.lib.mp.ui.UiManager uiManager = new rs.lib.mp.ui.UiManager(this);
    private int width;
    private int height;

    public Stage(StageView renderer) {
        this.renderer = renderer;
        setName("stage");
    }

    /** A stage drawn by a GL surface's renderer, which has no stage view. */
    protected Stage(PixiRenderer renderer) {
        // This stage has no stage view, so getRenderer and getGlContext return null, and UiManager
        // falls back to a scale of 1.
        this((StageView) null);
    }

    public StageView getRenderer() {
        return renderer;
    }

    /** What draws the stage, for the shapes that draw themselves. */
    public StageView getGlContext() {
        return renderer;
    }

    public TextureAssets getAssets() {
        return assets;
    }

    public rs.lib.mp.ui.UiManager getUiManager() {
        return uiManager;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        // An unchanged size dispatches nothing, so listeners can assume each onResize is a real
        // change.
        if (width == this.width && height == this.height) {
            return;
        }
        this.width = width;
        this.height = height;
        onResize.dispatch(this);
    }

    public void tick(long deltaMs) {
        onTick.dispatch(deltaMs);
    }

    /** Runs the task on the stage's thread after the current frame's work. */
    public void post(Runnable task) {
        // Queues the task on the main looper, so it runs after the messages already queued there.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }

    /** Builds a renderer's stage when its surface is created. */
    public interface Factory {
        Stage create(PixiRenderer renderer);
    }
}
