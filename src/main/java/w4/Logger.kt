package w4

import rs.core.severe

object Logger {
    val instance: Logger get() = this

    @JvmStatic
    fun error(t: Throwable) {
        severe("error: $t")
    }
}
