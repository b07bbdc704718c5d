package i18n

/** The app's texts. The keys are the English texts, and this build has no other language. */
object Localizer {
    fun translate(key: String): String = key

    /** The translated pattern with {0}, {1} ... replaced by the arguments. */
    fun format(pattern: String, vararg args: Any?): String {
        var text = translate(pattern)
        args.forEachIndexed { i, arg -> text = text.replace("{$i}", arg.toString()) }
        return text
    }

    fun rewardedVideoMessage(days: Int): String = format("Watch a short video and use the landscape for {0} days", days)

    fun rewardedVideoButtonLabel(): String = translate("Watch video")
}
