package o4

import java.io.IOException
import java.io.InputStream

object IoUtils {
    /** The stream's text as UTF-8, or null when it cannot be read; the stream is closed. */
    @JvmStatic
    fun readText(input: InputStream): String? = try {
        input.use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: IOException) {
        // A failure while closing the stream is also an IOException, so it gives null too.
        null
    }
}
