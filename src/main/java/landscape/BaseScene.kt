package landscape

/**
 * Lets landscape code use app.scene.BaseScene under this name.
 */
typealias BaseScene = app.scene.BaseScene
