package time

/** Times of day. */
object TimeUtil {
    /** The minutes of the day of a time of day in milliseconds since midnight: 0 to 1439. */
    fun toMinutes(time: Long): Int = (time / 60000L).toInt()
}
