package s4

import java.util.Locale

/** The app's language. */
object LocalizedStrings {
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /** The two-letter language code of the locale, such as "ru". */
    @JvmStatic
    fun getLangCode(locale: Locale): String = locale.language
}
