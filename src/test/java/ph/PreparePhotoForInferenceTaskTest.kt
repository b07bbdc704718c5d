/*
 * Tests for PreparePhotoForInferenceTask, which reads a photo from a stream supplier, scales it
 * under a maximum side, applies the EXIF rotation and re-encodes it. Each test starts the task,
 * drains ThreadManager's background looper where the work runs, then the main looper, where the
 * result is delivered. A supplier that throws still leaves the task successful but with no bytes.
 */
package ph

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import androidx.exifinterface.media.ExifInterface
import n4.ThreadManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PreparePhotoForInferenceTaskTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun photoIsScaledUnderTheMaximumRotatedByExifAndJpeg() {
        val file = folder.newFile("photo.jpg")
        // A 500x250 bitmap, twice as wide as tall, saved as quality-90 JPEG.
        file.outputStream().use { Bitmap.createBitmap(500, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The EXIF orientation is written into the file afterwards, so the task must read it and
        // turn the image itself.
        ExifInterface(file).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }
        // Scaling to a longest side of 100 turns 500x250 into 100x50, and the 90 degree turn makes
        // it 50x100, which is what the asserts expect.
        val task = PreparePhotoForInferenceTask({ file.inputStream() }, 100)

        task.start()
        // The background looper is drained first so the work finishes before the main looper
        // delivers its result; the reverse order would leave isSuccess unset.
        shadowOf(ThreadManager.getBackgroundThread().looper).idle()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(task.isSuccess)
        val bytes = task.getPhotoBytes()!!
        // The first two bytes are the JPEG start-of-image marker, so the output is JPEG whatever
        // the input was.
        assertEquals(0xFF.toByte(), bytes[0])
        assertEquals(0xD8.toByte(), bytes[1])
        val result = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(50, result.width)
        assertEquals(100, result.height)
    }

    @Test
    fun unreadablePhotoGivesNoBytes() {
        // The supplier throws on every call, so the photo can never be read.
        val task = PreparePhotoForInferenceTask({ throw IOException("gone") }, 100)

        task.start()
        shadowOf(ThreadManager.getBackgroundThread().looper).idle()
        shadowOf(Looper.getMainLooper()).idle()

        // A read failure is not a task failure: the task reports success and signals the missing
        // photo with null bytes.
        assertTrue(task.isSuccess)
        assertNull(task.getPhotoBytes())
    }
}
