package village

/**
 * The horse that grandpa may ride out on. The village keeps none yet: it is always busy and has no
 * ride to offer.
 */
class Horse {
    /**
     * Always true; createScript likewise always gives null.
     */
    fun isBusy(): Boolean = true

    /** The ride, with grandpa on it or not; none while the village has no horse. */
    fun createScript(withGrandpa: Boolean): ScriptSpineActor? = null
}
