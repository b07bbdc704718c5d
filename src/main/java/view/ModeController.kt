package view

/** The screen's mode; the action strip hides in mode 2. The launcher's screen stays in mode 0. */
class ModeController {
    /**
     * This never changes, so getMode always gives 0.
     */
    private val mode = 0

    fun getMode(): Int = mode
}
