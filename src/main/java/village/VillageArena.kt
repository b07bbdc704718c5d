package village

import app.arena.ArenaScene

/**
 * The village's arena: the scene that holds the village's own parts (fence, house, tree, pond
 * and the rest that NewYearLandscape adds) and, on top of them, what lives there.
 */
class VillageArena : ArenaScene() {
    /** The id that groups the arena's skeletal-animation objects. */
    val spineManagerId: Long = nextSpineManagerId++

    /** The director of the village's still shots and tracks, once the village has one. */
    var director: ExtraController? = null

    fun getExtraController(): ExtraController = checkNotNull(director) { "The village has no shot director" }

    private companion object {
        var nextSpineManagerId = 1L
    }
}
