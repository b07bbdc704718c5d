/*
 * Measures the area a node's sprites cover, passing each ancestor's offset and scale down through
 * containers; nodes of other kinds add nothing.
 */
package rs.lib.mp.pixi

import geom.Vector2

object PixiUtils {
    /** Writes into out the width and height of what the object draws, in its own space. */
    @JvmStatic
    fun getBounds(o: DisplayObject, out: Vector2) {
        // The box starts inverted so the first sprite sets it; with no sprite both sides come out
        // 0.
        val box = floatArrayOf(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE)
        addBounds(o, 0f, 0f, 1f, 1f, box, true)
        out.values[0] = if (box[2] >= box[0]) box[2] - box[0] else 0f
        out.values[1] = if (box[3] >= box[1]) box[3] - box[1] else 0f
    }

    private fun addBounds(o: DisplayObject, x: Float, y: Float, sx: Float, sy: Float, box: FloatArray, root: Boolean) {
        // The root's own offset and scale are left out. For example, a child container at x 10
        // with x scale 2 puts a 30-wide sprite at its x 5 from 20 to 80.
        val ox = if (root) x else x + o.x * sx
        val oy = if (root) y else y + o.y * sy
        val osx = if (root) sx else sx * o.scaleX
        val osy = if (root) sy else sy * o.scale
        if (o is Sprite) {
            box[0] = minOf(box[0], ox, ox + o.width * osx)
            box[1] = minOf(box[1], oy, oy + o.height * osy)
            box[2] = maxOf(box[2], ox, ox + o.width * osx)
            box[3] = maxOf(box[3], oy, oy + o.height * osy)
        } else if (o is Container) {
            o.children.forEach { addBounds(it, ox, oy, osx, osy, box, false) }
        }
    }
}
