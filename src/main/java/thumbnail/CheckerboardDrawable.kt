/*
 * Draws a translucent black checkerboard as a Drawable and uses it to build PNG thumbnails. draw
 * fills the bounds with the darker base paint, then walks the bounds column by column, overlaying
 * squares of a second translucent paint on every other tile and shifting alternate columns by one
 * tile. createThumbnail renders this to a 256 by 256 bitmap, optionally lays a tinted logo over
 * it, and returns the compressed bytes.
 */
package thumbnail

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.io.ByteArrayOutputStream
import yo.app.R

class CheckerboardDrawable(private val tileSize: Int) : Drawable() {
    /**
     * Both colours are black with different alpha; the secondary squares are drawn over the
     * primary fill, so they come out darker than the base.
     */
    private var primaryColor = 0x70000000
    private var secondaryColor = 0x30000000
    private val primaryPaint = Paint()
    private val secondaryPaint = Paint()

    init {
        primaryPaint.setColor(primaryColor)
        secondaryPaint.setColor(secondaryColor)
    }

    override fun draw(canvas: Canvas) {
        canvas.drawPaint(primaryPaint)

        val bounds = bounds
        var swap = true
        // Two tiles, because each column gets a square only on every other tile.
        val step = tileSize shl 1

        var x = bounds.left
        while (x < bounds.right) {
            // With tileSize 32, the column at x 0 gets squares at y 0, 64, 128, and the column at
            // x 32 gets them at 32, 96, 160.
            val offset = if (swap) 0 else tileSize
            var y = bounds.top
            while (y < bounds.bottom) {
                // every other column is shifted down by one tile
                val top = y + offset
                canvas.drawRect(
                    x.toFloat(),
                    top.toFloat(),
                    (x + tileSize).toFloat(),
                    (top + tileSize).toFloat(),
                    secondaryPaint
                )
                y += step
            }
            swap = !swap
            x += tileSize
        }
    }

    override fun getOpacity(): Int {
        // Both paints carry alpha, so the result is never opaque.
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        // no op
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // no op
    }

    companion object {
        fun createThumbnail(activity: Activity, drawBirdIcon: Boolean): ByteArray {
            // 32-pixel tiles on a 256-pixel bitmap give an 8 by 8 grid.
            val checkerboardDrawable = CheckerboardDrawable(32)

            val bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            checkerboardDrawable.setBounds(0, 0, canvas.width, canvas.height)
            checkerboardDrawable.draw(canvas)

            if (drawBirdIcon) {
                val logoDrawable =
                    checkNotNull(VectorDrawableCompat.create(activity.resources, R.drawable.logo, activity.theme))
                // Tints the logo white with the same 0x70 alpha as the base colour.
                DrawableCompat.setTint(logoDrawable, 0x70FFFFFF)
                // A 64-pixel inset on each side centres the logo in a 128 by 128 square.
                logoDrawable.setBounds(64, 64, canvas.width - 64, canvas.height - 64)
                logoDrawable.draw(canvas)
            }

            val outputStream = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality value of 70.
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, outputStream)
            return outputStream.toByteArray()
        }
    }
}
