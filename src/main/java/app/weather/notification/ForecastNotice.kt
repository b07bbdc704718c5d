package app.weather.notification

/**
 * Values for a forecast notification. icon and largeIcon hold drawable resource ids and color
 * holds a packed color.
 */
class ForecastNotice(
    var largeIcon: Int = 0,
    var icon: Int = 0,
    var color: Int = 0,
    var topText: String = "",
    var bottomText: String = "",
    var timeText: String = ""
) {

    /**
     * Only the two text lines are printed.
     */
    override fun toString(): String {
        return "top=$topText, bottom=$bottomText"
    }
}
