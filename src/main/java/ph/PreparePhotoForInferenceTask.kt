/*
 * Reads an image from the provider on a background thread and decodes it so its longest side is at
 * most maxSize. It then applies the EXIF rotation and re-encodes the result as JPEG at quality 70.
 * Callers read the result through getPhotoBytes once the task has run; it stays null if opening,
 * decoding or compressing fails.
 */
package ph

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import host.AppHost
import app.display.ExifUtils
import n4.ThreadManager
import rs.core.log
import rs.core.severe
import rs.core.task.BackgroundTask
import td.ImageStreamProvider
import zh.MathUtils
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt

class PreparePhotoForInferenceTask(
    private val imageStreamProvider: ImageStreamProvider,
    private val maxSize: Int,
) : BackgroundTask(ThreadManager.getBackgroundThread()) {

    private val context: Context = AppHost.instance().context

    override fun doRun() {
        val bytes: ByteArray
        // A failure to open the stream is logged and ends the task with no result, while a null
        // stream throws instead.
        val stream = try {
            imageStreamProvider.openStream()
        } catch (t: Exception) {
            severe(t)
            return
        } ?: error("Required value was null.")
        // The bytes are read once and reused for the bounds pass, the decode and the EXIF lookup.
        bytes = stream.readBytes()
        stream.close()

        val options = BitmapFactory.Options()
        options.apply {
            inJustDecodeBounds = true
        }
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)

        log("AuthorLandscape.PreparePhotoForInferenceTask", "run: source=${options.outWidth}x${options.outHeight}, maxSize=$maxSize")

        val max = max(options.outHeight, options.outWidth)
        // For example, a 4000x3000 source with maxSize 1024 gives a ratio of about 3.91, and its
        // floor of 3 is passed to MathUtils.toPowerOfTwo as the sample size.
        val sampleRatio = if (max > maxSize) {
            max / maxSize.toFloat()
        } else {
            1f
        }

        var bitmap = if (sampleRatio > 1f) {
            options.apply {
                inJustDecodeBounds = false
                inSampleSize = MathUtils.toPowerOfTwo(floor(sampleRatio).roundToInt(), false)
            }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                .let { sampled ->
                    if (sampled.width > maxSize || sampled.height > maxSize) {
                        // Subsampling can leave the image larger than maxSize, so it is scaled
                        // again. For example, 2000x1500 with maxSize 1024 gives a ratio of 0.512
                        // and a 1024x768 result.
                        val ratio = maxSize / sampled.width.coerceAtLeast(sampled.height).toFloat()
                        Bitmap.createScaledBitmap(sampled, (sampled.width * ratio).roundToInt(), (sampled.height * ratio).roundToInt(), false)
                            .also {
                                sampled.recycle()
                            }
                    } else {
                        sampled
                    }
                }
        } else {
            // When the source already fits, it is decoded at full size with default options.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options())
        }
        // A failed decode leaves photoBytes null.
        if (bitmap == null) return

        val input = ByteArrayInputStream(bytes)
        val rotation = ExifUtils.getRotation(input)
        input.close()
        log("AuthorLandscape.PreparePhotoForInferenceTask", "run: rotation=$rotation")
        // Rotation runs after scaling, so it works on the smaller bitmap; for 90 or 270 degrees
        // the width and height swap.
        if (rotation != 0) {
            val matrix = Matrix()
            matrix.setRotate(rotation.toFloat())
            val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
            bitmap.recycle()
            bitmap = rotated
        }

        val bos = ByteArrayOutputStream()
        // If compression fails, photoBytes stays null, but the bitmap is still recycled below.
        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos)) {
            log("AuthorLandscape.PreparePhotoForInferenceTask", "run: result ${bitmap.width}x${bitmap.height}")
            photoBytes = bos.toByteArray()
        }
        bitmap.recycle()
    }

    /**
     * Written only in doRun after a successful compress, and null before then.
     */
    private var photoBytes: ByteArray? = null

    fun getPhotoBytes() = photoBytes
}
