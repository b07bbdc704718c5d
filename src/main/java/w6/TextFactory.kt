/*
 * Builds a TextField from a format's typeface, with its whole-number size passed as a float.
 */
package w6

import rs.lib.mp.pixi.TextField

object TextFactory {
    fun create(format: TextFormat): TextField = TextField(format.typeface, format.size.toFloat())
}
