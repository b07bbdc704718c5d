/*
 * Builds a fresh ForecastNotice from the current forecast, location name and time zone offset on
 * each build call. Each step fills its own fields: top text and large icon, small icon and color,
 * the "About" bottom line, and the local time text. Every step returns early when forecast is
 * null, so the notice keeps its defaults. Each choice compares temperature with
 * previousTemperature, so equal temperatures take the rising text and icons.
 */
package app.weather.notification

import android.graphics.Color
import s4.LocalizedStrings
import time.TimeUtils
import units.TemperatureFormat
import util.Environment
import yo.app.R

class ForecastNotificationBuilder {
    var forecast: Forecast? = null
    private var notice: ForecastNotice = ForecastNotice()
    var locationName = "?"
    var timeZoneOffset: Float = 0f

    fun build(): ForecastNotice {
        // Replaced on every call so fields from a previous build never carry over.
        notice = ForecastNotice()
        updateTomorrowText()
        updateIconAndColor()
        updateAboutText()
        updateTopText()
        return notice
    }

    private fun updateIconAndColor() {
        val forecast = forecast ?: return
        var icon = R.drawable.ic_tem_rise_notification
        if (forecast.temperature < forecast.previousTemperature) {
            icon = R.drawable.ic_tem_fall_notification
        }
        // Example: 3 to -2 counts as cooling because it falls below zero, while 3 to 2 falls but
        // keeps the neutral color.
        val cooling = forecast.temperature < forecast.previousTemperature && forecast.temperature < 0f
        // Warming needs a rise to 25 or more, unless warmingHighlight is set, in which case any
        // rise to above zero counts. For example, 20 to 22 is warming only with that flag.
        var warming = forecast.temperature > forecast.previousTemperature && forecast.temperature >= 25
        if (Environment.warmingHighlight && forecast.temperature > forecast.previousTemperature && forecast.temperature > 0f) {
            warming = true
        }
        var color = Color.parseColor("#8b9faf")
        // Cooling and warming can never both hold, since one needs a fall and the other a rise.
        if (cooling) {
            color = Color.parseColor("#54a0c7")
        } else if (warming) {
            color = Color.parseColor("#e88f5f")
        }
        notice.icon = icon
        notice.color = color
    }

    private fun updateAboutText() {
        val forecast = forecast ?: return
        var text = LocalizedStrings.format("About {0}", TemperatureFormat.format(forecast.temperature, true, true))
        text += " $locationName"
        notice.bottomText = text
    }

    private fun updateTopText() {
        val forecast = forecast ?: return
        val localTime = TimeUtils.toLocal(forecast.time, timeZoneOffset)
        // When formatTime returns null, timeText stays empty.
        val text = TimeUtils.formatTime(localTime) ?: return
        notice.timeText = text
    }

    private fun updateTomorrowText() {
        val forecast = forecast ?: return
        var text = LocalizedStrings.get("Warming expected tomorrow")
        var largeIcon = R.drawable.ic_tem_rise
        if (forecast.temperature < forecast.previousTemperature) {
            text = LocalizedStrings.get("Cooling expected tomorrow")
            largeIcon = R.drawable.ic_tem_fall
        }
        notice.topText = text
        notice.largeIcon = largeIcon
    }
}
