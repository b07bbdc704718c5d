package intents

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidutils.BundleConverter
import extras.ExtraValues

/**
 * No extras read as empty values; setPackage keeps the VIEW intent within this app.
 */
object IntentHelper {
    /** A result intent's extras. */
    fun readResult(intent: Intent): ExtraValues = ExtraValues(intent.extras?.let(BundleConverter::toMap) ?: emptyMap())

    /** An intent that views the URI within this app, with the extras. */
    fun createIntent(context: Context, uri: Uri, extras: Bundle): Intent =
        Intent(Intent.ACTION_VIEW, uri).setPackage(context.packageName).putExtras(extras)
}
