package rs.core

import android.util.Log

// The engine's log: every line goes to Android's log under the tag "yo".

private const val TAG = "yo"

fun log(message: String) {
    Log.i(TAG, message)
}

fun logDebug(message: String) {
    Log.d(TAG, message)
}

fun logDebug(tag: String, message: String) {
    // Unlike the other calls here, this one logs under the caller's tag.
    Log.d(tag, message)
}

fun info(message: String) {
    Log.i(TAG, message)
}

fun severe(message: String) {
    Log.e(TAG, message)
}

fun p(message: String) {
    Log.v(TAG, message)
}

fun log(tag: String, message: String) {
    // The given tag goes into the message; the log tag stays "yo".
    Log.i(TAG, "$tag: $message")
}

fun severe(t: Throwable) {
    Log.e(TAG, t.toString(), t)
}
