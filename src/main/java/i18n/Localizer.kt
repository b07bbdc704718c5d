package i18n

import s4.LocalizedStrings

/** The card's texts, from the app's one table of texts. */
object Localizer {
    fun translate(key: String): String = LocalizedStrings.get(key)

    /** The translated pattern with {0}, {1} ... replaced by the arguments. */
    fun format(pattern: String, vararg args: Any?): String = LocalizedStrings.format(pattern, *args)

    /**
     * The English sentence is the lookup pattern; {0} takes the days.
     */
    fun rewardedVideoMessage(days: Int): String = format("Watch a short video and use the landscape for {0} days", days)

    fun rewardedVideoButtonLabel(): String = translate("Watch video")
}
