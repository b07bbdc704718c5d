package hb

import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Stage

/** The stage of the sky eraser, where the author of a landscape erases the sky from a photo. */
class SkyEraserStage(renderer: PixiRenderer) : Stage(renderer)
