package time

import android.text.format.DateFormat
import host.AppHost
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import rs.core.event.EventDispatcher

/** What the app's moments share: the clock's format and a signal that any of them moved on. */
object Moments {
    /**
     * One dispatcher shared by all moments; every Moment's tick fires it.
     */
    private val changeSignal = EventDispatcher()
    private val timeFormat = TimeFormat()

    @JvmStatic
    fun getChangeSignal(): EventDispatcher = changeSignal

    @JvmStatic
    fun getTimeFormat(): TimeFormat = timeFormat
}

/** The device's clock format: 24-hour or 12-hour with AM and PM, as the user set it. */
class TimeFormat {
    /**
     * Read on each call, and format builds a new SimpleDateFormat each time, so changes to the
     * 24-hour setting and the locale apply at once.
     */
    fun is24Hour(): Boolean = DateFormat.is24HourFormat(AppHost.instance())

    /** The time of day of the moment in the device's time zone, such as "17:05" or "5:05 PM". */
    fun format(moment: Moment): String =
        SimpleDateFormat(if (is24Hour()) "HH:mm" else "h:mm a", Locale.getDefault()).format(Date(moment.getTime()))
}
