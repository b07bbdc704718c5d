/*
 * Tests the lifecycle of SkyEraserView's renderer, calling its GL callbacks directly on the test
 * thread. Surface creation and a size change must build a SkyEraserStage of that width. release()
 * must dispose the renderer and drop its stage, and a view released before its surface exists must
 * ignore a later surface creation.
 */
package ph

import org.robolectric.RuntimeEnvironment
import hb.SkyEraserStage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkyEraserViewTest {
    @Test
    fun startsAndDisposesItsRenderer() {
        val view = SkyEraserView(RuntimeEnvironment.getApplication())
        val renderer = view.renderer

        // The GL10 and EGLConfig arguments are null because no GL context exists here; the
        // renderer must not need them to build its stage.
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 320, 240)
        assertTrue(view.surfaceCreated)
        assertTrue(renderer.stage is SkyEraserStage)
        // The stage takes the 320-pixel width passed to onSurfaceChanged.
        assertEquals(320, renderer.stage.width)

        view.release()
        assertTrue(renderer.isDisposed)
        assertNull(renderer.stage)

        val released = SkyEraserView(RuntimeEnvironment.getApplication())
        // Released first, so the later onSurfaceCreated must leave surfaceCreated false instead of
        // starting a renderer on a released view.
        released.release()
        released.renderer.onSurfaceCreated(null, null)
        assertFalse(released.surfaceCreated)
    }
}
