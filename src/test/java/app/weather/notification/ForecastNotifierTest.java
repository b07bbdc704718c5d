/*
 * Feeds a fixed weather answer for one location, lets the load post its tomorrow notification on
 * the main looper, and checks that notice's title, text, time, icon and colour for a rising and a
 * falling forecast.
 */
package app.weather.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import location.LocationInfo;
import weather.LocationWeather;
import weather.WeatherRecord;
import weather.server.WeatherServer;
import yo.app.R;

@RunWith(RobolectricTestRunner.class)
public class ForecastNotifierTest {
    private static final long DAY = 86400000L;

    /**
     * Sets the server's answer for "home" to a current record on day 10 and one forecast 9 hours
     * into day 11, loads it, then runs the posted work so the notification exists before it is
     * read by its fixed ID.
     */
    private Notification notice(float today, float tomorrow) {
        WeatherServer.set("home", new WeatherServer.Answer(new LocationInfo("home", "Tallinn", "", 2f),
                new WeatherRecord(today, WeatherRecord.SKY_CLEAR, 10 * DAY),
                Collections.singletonList(new WeatherRecord(tomorrow, WeatherRecord.SKY_CLEAR, 11 * DAY + 9 * 3600000L))));
        LocationWeather.get("home").load();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(ForecastNotifier.NOTIFICATION_ID);
    }

    @Test
    public void tomorrowNoticeSaysWarmingOrCoolingWithItsIconAndColour() {
        // 26 is above today's 20, so this is the warming notice.
        Notification warming = notice(20f, 26f);
        assertEquals("Warming expected tomorrow", warming.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("About +26°C Tallinn", warming.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("11:00", warming.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(R.drawable.ic_tem_rise_notification, warming.getSmallIcon().getResId());
        assertEquals(0xffe88f5f, warming.color);

        // The second call posts under the same ID, so this reads the newer notice; −8 is below −2,
        // so it is cooling.
        Notification cooling = notice(-2f, -8f);
        assertEquals("Cooling expected tomorrow", cooling.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_tem_fall_notification, cooling.getSmallIcon().getResId());
        assertEquals(0xff54a0c7, cooling.color);
    }
}
