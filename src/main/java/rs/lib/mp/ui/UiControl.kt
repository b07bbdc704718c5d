package rs.lib.mp.ui

import app.AppThreads
import concurrent.ThreadController
import geom.Vector2
import rs.core.event.Signal
import rs.lib.mp.pixi.Circle
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.pixi.TextField
import s4.LocalizedStrings

/**
 * A control of the app's screen: a container with a size, paddings, an optional content and icon,
 * and touch handling. It is initialised ([doInit]) when it first comes onto a stage; a change of
 * size or content invalidates it, and it is validated ([updateLayout]) on its thread soon after.
 * With auto size, the sides not set by [setSize] follow the content (or icon) and the paddings.
 */
open class UiControl @JvmOverloads constructor(private val content: DisplayObject? = null) : Container() {
    open val typeName: String = "UiControl"
    /**
     * Taken when the control is made; every validation that invalidate posts runs on this thread.
     */
    val threadController: ThreadController = AppThreads.getMainThreadController()

    /** Each touch the control is handed, after its controls have had it. */
    val onMotion = Signal<InteractionEvent>()

    var width = 0f
        set(value) {
            // Returning when the value is unchanged means validate, which sets the width, does not
            // invalidate the control again.
            if (field == value) return
            field = value
            invalidate()
        }
    var height = 0f
        set(value) {
            if (field == value) return
            field = value
            invalidate()
        }

    /**
     * NaN means this side was not set, so with auto size it follows the content.
     */
    private var explicitWidth = Float.NaN
    private var explicitHeight = Float.NaN
    private var padding = 0f
    private var autoSize = false
    private var interactive = false
    private var initialized = false
    private var invalid = false
    private var icon: DisplayObject? = null
    private var shownIcon: DisplayObject? = null

    init {
        if (content != null) addChild(content)
    }

    fun getContent(): DisplayObject? = content

    fun isInitialized(): Boolean = initialized

    /** Laid out right to left, as the language is. */
    fun isMirrored(): Boolean = LocalizedStrings.isRtl

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun setAutoSize(value: Boolean) {
        autoSize = value
        invalidate()
    }

    /** Sets the sides that are not NaN; with auto size, a NaN side follows the content. */
    fun setSize(width: Float, height: Float) {
        explicitWidth = width
        explicitHeight = height
        // The width and height setters invalidate too, but the invalid flag folds these calls into
        // one posted validation.
        if (!width.isNaN()) this.width = width
        if (!height.isNaN()) this.height = height
        invalidate()
    }

    fun setPadding(value: Float) {
        padding = value
        invalidate()
    }

    fun getPaddingTop(): Float = padding

    fun getIcon(): DisplayObject? = icon

    fun setIcon(value: DisplayObject?) {
        icon = value
        invalidateIcon()
    }

    /** The icon shown: the one set, unless a control shows another. */
    open fun resolveIcon(): DisplayObject? = icon

    /** Shows the icon [resolveIcon] gives now. */
    fun invalidateIcon() {
        val next = resolveIcon()
        // Compares by identity, so resolving to the icon already shown neither removes nor re-adds
        // it.
        if (next !== shownIcon) {
            shownIcon?.let { removeChild(it) }
            shownIcon = next
            next?.let { addChild(it) }
        }
        invalidate()
    }

    fun invalidate() {
        // Only the first invalidation posts anything; the rest return here until a validation
        // clears the flag.
        if (invalid) return
        invalid = true
        // The flag is checked again when the task runs, so a validate called directly in between
        // makes this one do nothing.
        threadController.post { if (invalid) validate() }
    }

    /** Sizes the control (with auto size) and lays it out now. */
    fun validate() {
        invalid = false
        // Content wins over the icon when both exist.
        val inner = content ?: shownIcon
        if (autoSize && inner != null) {
            inner.x = padding
            inner.y = padding
            // Content 100 wide with a padding of 8 gives a width of 100 + 2 × 8 = 116.
            width = if (explicitWidth.isNaN()) measureWidth(inner) + 2 * padding else explicitWidth
            height = if (explicitHeight.isNaN()) measureHeight(inner) + 2 * padding else explicitHeight
        }
        updateLayout()
        // Setting the width and height above posted another validation; clearing the flag again
        // makes that one do nothing.
        invalid = false
    }

    protected open fun updateLayout() {
    }

    protected open fun doInit() {
    }

    protected open fun doDispose() {
    }

    fun dispose() {
        doDispose()
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // doInit runs only the first time the control comes onto a stage, but every arrival
        // invalidates it.
        if (!initialized) {
            initialized = true
            doInit()
        }
        invalidate()
    }

    /**
     * Hands a touch to the control: first to its controls when [shouldHandleEvent] lets it, then
     * to its [onMotion] listeners and [doMotion]. Hidden controls get no touches.
     */
    fun handleMotion(e: InteractionEvent) {
        if (!isVisible) return
        // Nested controls get the touch first, then the listeners, then doMotion. The consumed
        // flag is not checked, so every stage still runs.
        if (shouldHandleEvent(e)) {
            forEachControl(this) { it.handleMotion(e) }
        }
        onMotion.dispatch(e)
        doMotion(e)
    }

    /** Whether the control's own controls get the touch. */
    open fun shouldHandleEvent(e: InteractionEvent): Boolean = interactive && isVisible

    protected open fun doMotion(e: InteractionEvent) {
    }

    /** Whether the touch is inside the control's rectangle. */
    fun hitTest(e: InteractionEvent): Boolean {
        val local = Vector2(0f, 0f)
        // Rotation is ignored. A control at x 20 with scale 1 maps a touch at x 25 to local x 5.
        globalToLocal(Vector2(e.x, e.y), local)
        val x = local.values[0]
        val y = local.values[1]
        return x >= 0 && y >= 0 && x < width && y < height
    }

    companion object {
        private fun forEachControl(container: Container, block: (UiControl) -> Unit) {
            // Reversed, so the child drawn last (on top) is handed the touch first. Plain
            // containers are searched through, but a control's own children are left to that
            // control.
            for (child in container.children.reversed()) {
                if (child is UiControl) block(child) else if (child is Container) forEachControl(child, block)
            }
        }

        /** The width of a node as drawn in its parent: its shape, text or children, scaled. */
        fun measureWidth(o: DisplayObject): Float = when (o) {
            is UiControl -> o.width
            is Circle -> o.radius
            is Sprite -> o.width
            is TextField -> o.width
            is Container -> o.children.maxOfOrNull { it.x + measureWidth(it) } ?: 0f
            else -> 0f
        } * Math.abs(o.scaleX)

        /**
         * Works like measureWidth, but the y scale is used as it is, without taking its absolute
         * value.
         */
        fun measureHeight(o: DisplayObject): Float = when (o) {
            is UiControl -> o.height
            is Circle -> o.radius
            is Sprite -> o.height
            is TextField -> o.height
            is Container -> o.children.maxOfOrNull { it.y + measureHeight(it) } ?: 0f
            else -> 0f
        } * o.scale
    }
}
