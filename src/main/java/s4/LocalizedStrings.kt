package s4

import java.util.Locale

/**
 * The app's language and texts: a text is asked for by its English wording, which is what it
 * shows, as the app ships no other language's table.
 */
object LocalizedStrings {
    @JvmStatic
    fun get(key: String): String = key

    @JvmStatic
    fun localize(key: String): String = get(key)

    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /** The two-letter language code of the locale, such as "ru". */
    @JvmStatic
    fun getLangCode(locale: Locale): String = locale.language
}
