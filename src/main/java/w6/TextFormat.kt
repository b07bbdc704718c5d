package w6

import android.graphics.Typeface

/** A font and a size for text. */
class TextFormat(val typeface: Typeface, val size: Int)
