package rs.lib.mp.pixi

/** A touch that the app's controls handle: the stage's touch. */
typealias InteractionEvent = RsMotionEvent
