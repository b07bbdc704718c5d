/*
 * Checks CheckerboardDrawable.createThumbnail, which returns encoded image bytes for a host
 * activity, with or without a logo. Both versions are decoded and compared: the output must be a
 * 256x256 PNG whose corner pixel is the same in both, while the centre pixel differs once the logo
 * is added. So the logo sits at the centre and does not reach the corner.
 */
package thumbnail

import android.app.Activity
import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CheckerboardDrawableTest {
    @Test
    fun thumbnailIsA256PixelPngWithTheLogoWhenAsked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plainBytes = CheckerboardDrawable.createThumbnail(activity, false)
        val plain = BitmapFactory.decodeByteArray(plainBytes, 0, plainBytes.size)
        val bytes = CheckerboardDrawable.createThumbnail(activity, true)
        val withLogo = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

        // 0x89 then 'P' are the first bytes of the PNG signature.
        assertEquals(0x89.toByte(), bytes[0])
        assertEquals('P'.code.toByte(), bytes[1])
        assertEquals(256, withLogo.width)
        assertEquals(256, withLogo.height)
        // Pixel (4,4) lies in the corner, outside the logo, so it keeps the plain checkerboard
        // colour.
        assertEquals(plain.getPixel(4, 4), withLogo.getPixel(4, 4))
        // The centre pixel at (128,128) must change, so the logo covers the middle of the
        // 256-pixel image.
        assertNotEquals(plain.getPixel(128, 128), withLogo.getPixel(128, 128))
    }
}
