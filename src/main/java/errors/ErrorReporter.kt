/*
 * Reports a throwable by logging its string form at severe level.
 */
package errors

import rs.core.severe

object ErrorReporter {
    fun report(t: Throwable) {
        severe("error: $t")
    }
}
