package landscape.ui

import rs.lib.mp.pixi.Circle
import widget.RsButton

/**
 * A button of the landscape's action strip: the action's icon on the skin's background, with a
 * badge while the action is locked (paid, on a free licence).
 */
class LandscapeActionButton : RsButton() {
    override val typeName: String = "LandscapeActionButton"
    private var skinName: String? = null
    private var background: Circle? = null
    private val lockBadge = Circle().apply {
        setName("lock")
        color = LOCK_COLOR
        isVisible = false
    }
    private var locked = false

    fun setSkinName(value: String) {
        skinName = value
    }

    /** Puts the skin's background behind the icon; the one skin known is a round, see-through one. */
    fun applySkin() {
        // The old background is taken off first, so a second applySkin call swaps it instead of
        // stacking another one.
        background?.let { removeChild(it) }
        background = if (skinName == "transparent-round-button") {
            Circle().apply {
                setName("background")
                color = BACKGROUND_COLOR
                alpha = 0.35f
            }
        } else {
            null
        }
        // Index 0 puts the background under every other child, so the icon and the badge draw over
        // it.
        background?.let { addChildAt(it, 0) }
        // The badge is added after the background so it draws above it.
        addChild(lockBadge)
        invalidate()
    }

    fun setLocked(value: Boolean) {
        locked = value
        lockBadge.isVisible = value
    }

    fun isLocked(): Boolean = locked

    override fun updateLayout() {
        background?.let {
            it.radius = width / 2f
            it.x = width / 2f
            it.y = height / 2f
        }
        // The badge sits in the top-right corner, at an eighth of the width: a 64-wide button gets
        // radius 8 at (56, 8).
        lockBadge.radius = width / 8f
        lockBadge.x = width - lockBadge.radius
        lockBadge.y = lockBadge.radius
    }

    companion object {
        const val BACKGROUND_COLOR = 0x202020
        const val LOCK_COLOR = 0xF2B705
    }
}
