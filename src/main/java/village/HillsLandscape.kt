/*
 * Builds the hills scene with one part per height from HillHeights: the first two get their own
 * hill actors, every later one a shaded PropActor named by its place.
 */
package village

import landscape.BaseScene
import prop.PropActor

internal class HillsLandscape : BaseScene("hills") {
  init {
    for ((index, y) in HillHeights.heights().withIndex()) {
      // Names are one-based, so index 0 gives hill1.
      when (val name = "hill${index + 1}") {
        "hill1" -> addPart(Hill1Actor(y))
        "hill2" -> addPart(Hill2Actor(y))
        else -> addPart(PropActor(name, y).apply {
          setBaseHeight(y)
          shaded = true
        })
      }
    }
  }
}
