package rs.lib.mp.pixi

/**
 * The root of [DisplayObject]: its visible flag, a property that a control may override (a
 * Kotlin property cannot override a Java getter and setter).
 */
abstract class DisplayObjectBase {
    /**
     * Open so a subclass can override the flag; both reading and writing go through this property.
     */
    open var isVisible: Boolean = true

    /** For Kotlin callers that set the flag by its setter's name. */
    @JvmName("changeVisible")
    fun setVisible(value: Boolean) {
        isVisible = value
    }
}
