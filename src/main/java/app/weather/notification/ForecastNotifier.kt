/*
 * Turns the home location's weather into a single tomorrow notice. start creates the
 * low-importance channel on Android O and later, where a notice needs a channel, and then listens
 * for weather changes. Each change builds a Forecast from tomorrow's temperature and the current
 * temperature. ForecastNotificationBuilder picks the texts, icons and color, and the result is
 * posted. Every post uses the same id, so a new notice replaces the one already showing.
 */
package app.weather.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import location.LocationInfoCache
import rs.core.event.Event
import rs.core.event.EventListener
import state.AppState
import weather.LocationWeather
import yo.app.MainActivity

/**
 * Posts the tomorrow-forecast notice each time the weather of the home location (as it was at
 * the app's start) comes in with a forecast for tomorrow.
 */
class ForecastNotifier(private val context: Context) {
    private val weatherListener = EventListener<Event> { onWeatherChange() }
    private val weather = LocationWeather.get(AppState.INSTANCE.homeLocationId)

    /**
     * Call this before any notice can be posted, because on O and later a notice on a channel that
     * doesn't exist yet is not shown. Creating a channel whose id already exists is allowed by
     * Android.
     */
    fun start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Forecast", NotificationManager.IMPORTANCE_LOW)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        weather.onChange.addListener(weatherListener)
    }

    private fun onWeatherChange() {
        // Any of the three lookups can come back empty: the location isn't cached yet, there is no
        // current weather, or there is no forecast for tomorrow. In that case nothing is posted
        // and any earlier notice stays up.
        val info = LocationInfoCache.get(weather.locationId) ?: return
        val current = weather.current ?: return
        val tomorrow = weather.getTomorrow(info.timeZoneOffset) ?: return
        val builder = ForecastNotificationBuilder()
        builder.forecast = Forecast(tomorrow.temperature, current.temperature, tomorrow.time)
        builder.locationName = info.displayName
        builder.timeZoneOffset = info.timeZoneOffset
        val notice = builder.build()
        // A tap on the notice opens the main screen. Android 12 and later require a mutability
        // flag on pending intents, and FLAG_UPDATE_CURRENT reuses a matching intent that already
        // exists.
        val openApp = PendingIntent.getActivity(context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(notice.icon)
            .setColor(notice.color)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, notice.largeIcon))
            .setContentTitle(notice.topText)
            .setContentText(notice.bottomText)
            .setSubText(notice.timeText)
            .setContentIntent(openApp)
            .build()
        context.getSystemService(NotificationManager::class.java).notify(NOTIFICATION_ID, notification)
    }

    companion object {
        const val CHANNEL_ID = "forecast"
        const val NOTIFICATION_ID = 1
    }
}
