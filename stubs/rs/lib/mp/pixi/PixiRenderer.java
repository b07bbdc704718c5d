/*
 * Stand-in for the engine's GL renderer type, which a stage is built for. The GL surface views'
 * renderers (v5.SurfaceRenderer) are it here; it draws nothing.
 */
package rs.lib.mp.pixi;

public interface PixiRenderer {
}
