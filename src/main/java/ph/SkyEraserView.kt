/*
 * Hosts a continuously rendering OpenGL ES 2 surface whose SurfaceRenderer builds a SkyEraserStage
 * through RendererFactory. When the renderer reports surface creation, surfaceCreated is set and
 * this view's own onSurfaceCreated is dispatched.
 */
package ph

import android.content.Context
import android.opengl.GLSurfaceView
import hb.SkyEraserStage
import rs.core.event.EventDispatcher
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Stage
import v5.SurfaceRenderer

class SkyEraserView(context: Context) : GLSurfaceView(context) {
    var renderer: SurfaceRenderer
    private var paused = false
    var surfaceCreated = false
    var onSurfaceCreated = EventDispatcher()
    /**
     * Kept in a field so that release removes the same function instance that init added.
     */
    private val surfaceCallback: () -> Unit = { markSurfaceCreated() }

    init {
        // GLSurfaceView needs the client version to be set before setRenderer is called.
        setEGLContextClientVersion(2)
        renderer = SurfaceRenderer("skyeraser", this, RendererFactory())
        renderer.onSurfaceCreated.add(surfaceCallback)
        super.setRenderer(renderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    private fun markSurfaceCreated() {
        surfaceCreated = true
        onSurfaceCreated.dispatch()
    }

    /**
     * Unhooks the creation callback and then disposes the renderer.
     */
    fun release() {
        renderer.onSurfaceCreated.remove(surfaceCallback)
        renderer.dispose()
    }

    override fun onPause() {
        paused = true
        super.onPause()
    }

    override fun onResume() {
        if (paused) {
            paused = false
        }
        super.onResume()
    }

    class RendererFactory : Stage.Factory {
        override fun create(renderer: PixiRenderer): Stage {
            return SkyEraserStage(renderer)
        }
    }
}
