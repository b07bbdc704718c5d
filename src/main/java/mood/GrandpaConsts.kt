package mood

/** Names shared by grandpa's actor and scenes. */
object GrandpaConsts {
    /** The slots that take the season skins' tint. */
    private val tintedSlots = arrayOf("hat", "hat_1", "wite")

    /** His happy and sad ways out of the house. */
    private val homeOutAnimations = arrayOf("home_out/homeout_happy", "home_out/homeout_sad")

    /**
     * The array itself is returned, not a copy, so a caller's write changes it for every other
     * caller.
     */
    @JvmStatic
    fun getTintedSlots(): Array<String> = tintedSlots

    @JvmStatic
    fun getHomeOutAnimations(): Array<String> = homeOutAnimations
}
