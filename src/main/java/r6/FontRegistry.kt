package r6

import android.graphics.Typeface

/** The fonts the landscape draws text in. */
object FontRegistry {
    /**
     * Always the platform's default typeface; no font file is loaded.
     */
    fun default(): Typeface = Typeface.DEFAULT
}
