package s4

import java.util.Locale

object LocalizedStrings {
    fun getLocale(): Locale = Locale.getDefault()

    fun getLangCode(locale: Locale): String = locale.language
}
