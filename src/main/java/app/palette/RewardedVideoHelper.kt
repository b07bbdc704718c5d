package app.palette

/** The colours each car model comes in: the palettes' tables. */
object RewardedVideoHelper {
    /**
     * Each model maps to one of the shared palettes.
     */
    fun mustangColors(): IntArray = Palettes.instance.extendedPalette

    fun pobedaColors(): IntArray = Palettes.instance.coolPalette

    fun taxiColors(): IntArray = Palettes.instance.warmPalette

    fun bugColors(): IntArray = Palettes.instance.accentPalette
}
