package garland

/** A garland hung on a house; its style picks the colour of its lights. */
class GarlandHouse(name: String) : Garland(name) {
    var style = 1
        private set

    fun setStyle(style: Int) {
        this.style = style
    }

    /**
     * For example, name "house1" with style 2 gives texture "house1_2".
     */
    override fun getTextureName(): String = "${name}_$style"
}
