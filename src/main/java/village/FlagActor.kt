/*
 * A landscape actor named flag, drawn as a thin upright rectangle sized by the view's UI scale and
 * pivoted at its bottom centre, so its position marks the foot.
 */
package village

import landscape.LandscapeView
import rs.lib.mp.pixi.RectShape
import yo.lib.mp.gl.landscape.actor.LandscapeActor

internal class FlagActor(view: LandscapeView) : LandscapeActor(
  view,
  RectShape().apply {
    setWidth(1 * view.uiScale())
    setHeight(20 * view.uiScale())
    setColor(0xAF1900)
    setPivotX(width / 2)
    setPivotY(height)
  }
) {
  init {
    setName("flag")
  }

  // Reads and writes the color of the first child, which the cast expects to be the rectangle
  // shape.
  var color: Int
    get() = (children[0] as RectShape).color
    set(value) {
      (children[0] as RectShape).color = value
    }
}
