package decor

import house.Window

/** A flower box under a window. */
class WindowDecor(window: Window) {
    init {
        // Making the decor marks its window; only this constructor sets the flag.
        window.decorated = true
    }
}
