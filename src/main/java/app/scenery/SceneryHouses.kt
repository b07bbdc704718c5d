package app.scenery

import app.scene.BaseScene
import house.HouseActor

/** A building of a scenery block; it knows the block's scene. */
open class SceneryHouse(path: String, distance: Float) : HouseActor(path, distance) {
    /**
     * Null until the block's scene is set.
     */
    var sceneContext: BaseScene? = null
}

/**
 * These four kinds add nothing of their own and differ by type alone.
 */
class CafeActor(path: String, distance: Float) : SceneryHouse(path, distance)

class FirstLineHouse(path: String, distance: Float) : SceneryHouse(path, distance)

class House4Actor(path: String, distance: Float) : SceneryHouse(path, distance)

class ShopActor(path: String, distance: Float) : SceneryHouse(path, distance)
