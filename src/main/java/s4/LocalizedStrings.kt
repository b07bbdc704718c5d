package s4

import android.text.TextUtils
import android.view.View
import java.text.NumberFormat
import java.util.Locale

/**
 * The app's language and texts: a text is asked for by its English wording, which is what it
 * shows, as the app ships no other language's table.
 */
object LocalizedStrings {
    /**
     * Every text is its key, unchanged.
     */
    @JvmStatic
    fun get(key: String): String = key

    @JvmStatic
    fun localize(key: String): String = get(key)

    @JvmStatic
    fun translate(key: String): String = get(key)

    /** The text with {0}, {1} ... filled with the arguments. */
    @JvmStatic
    fun format(key: String, vararg args: Any?): String = format(key, args)

    @JvmStatic
    @JvmName("formatArray")
    fun format(key: String, args: Array<out Any?>): String {
        var text = get(key)
        // Fills the placeholders in index order, so text from an argument that contains "{1}" is
        // filled again by a later step. A null argument prints as "null". For example, "{0} of
        // {1}" with 3 and 5 gives "3 of 5".
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    /** A count as the language writes numbers. */
    @JvmStatic
    fun formatCount(count: Int): String = NumberFormat.getIntegerInstance(getLocale()).format(count)

    /** The language is written right to left. */
    @JvmStatic
    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(getLocale()) == View.LAYOUT_DIRECTION_RTL

    /**
     * Read on each call, so a change of the default locale takes effect at once.
     */
    @JvmStatic
    fun getLocale(): Locale = Locale.getDefault()

    /** The two-letter language code of the locale, such as "ru". */
    @JvmStatic
    fun getLangCode(locale: Locale): String = locale.language
}
