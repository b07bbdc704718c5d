package share

import android.content.Intent
import android.net.Uri
import yo.lib.mp.model.landscape.LandscapeInfo

/** Shares a landscape that lives in a file or at a content URL: the landscape itself goes out. */
object LandscapeSharer {
    fun createTask(info: LandscapeInfo): ShareTask = object : ShareTask() {
        override fun doStart() {
            val id = info.id
            // With no id there is nothing to share, so the task fails and resultIntent stays null.
            if (id == null) {
                fail("no landscape id")
                return
            }
            // The id is parsed as the stream's URI, so it must be a file or content URI.
            val send = Intent(Intent.ACTION_SEND)
                .setType("application/octet-stream")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse(id))
            resultIntent = Intent.createChooser(send, null)
            done()
        }
    }
}
