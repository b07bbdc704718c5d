package village

/** What the village landscape asks of the director of its still shots and tracks. */
interface ExtraController {
    fun startShot(shotId: String)

    fun stopTrack(trackId: String)
}
