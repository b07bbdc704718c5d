package landscape.ui

import android.graphics.Typeface
import rs.lib.mp.pixi.TextField
import time.Moment
import time.Moments

/** The time of the moment in the clock's format, kept up to date while it is on the stage. */
class TimeLabel(private val moment: Moment) : TextField(Typeface.DEFAULT_BOLD, 0f) {
    /**
     * Kept in a field so the very same listener can be removed again.
     */
    private val listener: (Moment) -> Unit = { update() }

    init {
        setName("timeLabel")
        color = TEXT_COLOR
    }

    override fun doStageAdded() {
        super.doStageAdded()
        // The size is set here because the stage's dpi scale is only known once on stage: at scale
        // 2 the size is 48.
        setSize(TEXT_SIZE * requireStage().getUiManager().getDpiScale())
        moment.onChange.add(listener)
        update()
    }

    override fun doStageRemoved() {
        // Detached before super, so the moment no longer updates a label that is off the stage.
        moment.onChange.remove(listener)
        super.doStageRemoved()
    }

    private fun update() {
        text = Moments.getTimeFormat().format(moment)
    }

    companion object {
        /** Dark, to read on the light sky. */
        const val TEXT_COLOR = 0x1A2430
        const val TEXT_SIZE = 24f
    }
}
