package app.grandpa

/** Grandpa's clips. */
object GrandpaAnimations {
    /** The clips, besides the plain walks, that carry him along: with skis, a bucket, an easel, in the water. */
    private val extraMoveAnimations = setOf(
        "ski/walk", "ski/walk2", "artist/walk", "well/walk_full_bucket", "well/walk_empty_bucket",
        "swimming/run", "sled/walk", "duck/walk", "duck/run"
    )

    /**
     * Returns the set itself, which setOf made read-only.
     */
    fun getExtraMoveAnimations(): Set<String> = extraMoveAnimations
}
