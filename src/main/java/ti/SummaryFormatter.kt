package ti

import ej.WeatherSelection

/**
 * With no provider only the station shows; with neither, the result is an empty string.
 */
object SummaryFormatter {
    /** The provider's name, and the station's after it when one is chosen. */
    @JvmStatic
    fun format(selection: WeatherSelection): String =
        listOfNotNull(selection.providerName, selection.stationName).joinToString(", ")
}
