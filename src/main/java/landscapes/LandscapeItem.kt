package landscapes

import android.net.Uri
import host.AppHost
import org.json.JSONObject
import rs.core.severe
import yo.lib.mp.model.landscape.LandscapeInfo
import yo.lib.mp.model.landscape.LandscapeManifest
import java.io.File
import java.io.InputStream

/**
 * A landscape as the card shows it. Its id is an app landscape's name (files in the assets'
 * landscape/ folder), a file: URL of a folder or a content: URL. [info] has no manifest until one is
 * read.
 */
class LandscapeItem(val landscapeId: String, var info: LandscapeInfo?) {
    /** The name the comments server knows the landscape by. */
    val shortId: String = landscapeId.trimEnd('/').substringAfterLast('/')

    /** Only the app's own landscapes have comments. */
    fun hasComments(): Boolean = !LandscapeInfo.isLocal(landscapeId) && !LandscapeInfo.isContentUrl(landscapeId)

    companion object {
        /** The landscape with its manifest read, or with no manifest when it cannot be read. */
        fun load(landscapeId: String): LandscapeItem = LandscapeItem(landscapeId, readInfo(landscapeId))

        // Any failure to open or parse the manifest is logged and gives an info without a
        // manifest, so the landscape still loads.
        fun readInfo(landscapeId: String): LandscapeInfo {
            val manifest = try {
                // use closes the stream after reading; a null stream gives a null manifest with no
                // error.
                openManifest(landscapeId)?.use { LandscapeManifest.fromJson(JSONObject(it.reader().readText())) }
            } catch (e: Exception) {
                severe("Landscape $landscapeId: no manifest, $e")
                null
            }
            // The id is set on the info here, so it is there even when no manifest was read.
            return LandscapeInfo(manifest).also { it.id = landscapeId }
        }

        private fun openManifest(landscapeId: String): InputStream? {
            val context = AppHost.instance().context
            return when {
                // A file: URL gives its folder's path, and the manifest is read from that folder.
                LandscapeInfo.isLocal(landscapeId) -> File(Uri.parse(landscapeId).path, "manifest.json").inputStream()
                // The manifest's name is added to the content: URL and opened through the content
                // resolver.
                LandscapeInfo.isContentUrl(landscapeId) ->
                    context.contentResolver.openInputStream(Uri.parse("$landscapeId/manifest.json"))
                else -> context.assets.open("landscape/$landscapeId/manifest.json")
            }
        }
    }
}
