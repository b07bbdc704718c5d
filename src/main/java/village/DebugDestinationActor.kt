/*
 * A landscape actor named debugDestination, drawn as a half-transparent circle of radius 5.
 */
package village

import landscape.Landscape
import rs.lib.mp.pixi.Circle
import yo.lib.mp.gl.landscape.actor.LandscapeActor

class DebugDestinationActor(landscape: Landscape) : LandscapeActor(landscape.view, Circle().apply {
  setColor(0x4E8C)
  setAlpha(.5f)
  setRadius(5f)
}) {
  init {
    setName("debugDestination")
  }
}
