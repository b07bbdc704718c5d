/*
 * Stand-in for the engine's GL surface renderer: it builds its stage with the factory when the
 * surface is created, sizes it when the surface changes and ticks it once a frame, but issues no
 * GL calls and draws nothing. After dispose it drops the stage and ignores surface events.
 */
package v5;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import rs.core.event.EventDispatcher;
import rs.lib.mp.pixi.PixiRenderer;
import rs.lib.mp.pixi.Stage;

public class SurfaceRenderer implements GLSurfaceView.Renderer, PixiRenderer {

    public final EventDispatcher onSurfaceCreated = new EventDispatcher();

    private final String name;
    private final Stage.Factory factory;
    private Stage stage;
    private boolean disposed;
    private long lastFrame;

    public SurfaceRenderer(String name, GLSurfaceView view, Stage.Factory factory) {
        this.name = name;
        this.factory = factory;
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (disposed) {
            return;
        }
        if (stage == null) {
            stage = factory.create(this);
        }
        lastFrame = SystemClock.uptimeMillis();
        onSurfaceCreated.dispatch();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (stage != null) {
            stage.setSize(width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (stage == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        stage.tick(now - lastFrame);
        lastFrame = now;
    }

    public void dispose() {
        disposed = true;
        stage = null;
    }

    @Override
    public String toString() {
        return "SurfaceRenderer(" + name + ")";
    }
}
