/*
 * Lets code in this package use app.scene.BaseScene as BaseScene.
 */
package scene

typealias BaseScene = app.scene.BaseScene
