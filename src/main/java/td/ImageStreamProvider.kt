package td

import java.io.InputStream

/** Opens an image's bytes, such as a photo the user picked. */
fun interface ImageStreamProvider {
    /**
     * Null when there is no stream; a caller owns and closes the stream it gets.
     */
    fun openStream(): InputStream?
}
