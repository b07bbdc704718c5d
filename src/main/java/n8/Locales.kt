/*
 * Checks whether the current locale's language code is "ru"; Java callers call it statically.
 */
package n8

import s4.LocalizedStrings

object Locales {
    @JvmStatic
    fun isRussian() = LocalizedStrings.getLangCode(LocalizedStrings.getLocale()) == "ru"
}
