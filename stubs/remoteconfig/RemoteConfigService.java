/*
 * Stand-in for the remote-config SDK and its server. The server is a map of published parameters
 * in this process, empty until something publishes one; a download copies them, as the SDK
 * fetches and activates them. The SDK's storage is the app's shared preferences: the downloaded
 * values and the last download's time outlive the process.
 */
package remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

import host.AppHost;
import rs.core.task.Task;
import x4.DefaultsXmlLocator;

public class RemoteConfigService {

    private static final String VALUE = "value.";
    private static final String LAST_DOWNLOAD = "lastDownload";
    private static final Map<String, String> server = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> downloaded = new HashMap<>();
    private boolean testMode;

    /** Publishes a parameter on the server; the next download brings it. */
    public static void publish(String key, String value) {
        synchronized (server) {
            server.put(key, value);
        }
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public boolean isTestMode() {
        return testMode;
    }

    /** Reads the defaults and puts the values of the last download over them. */
    public Task createLoadTask(DefaultsXmlLocator locator) {
        return new Task() {
            @Override
            protected void doStart() {
                try {
                    readDefaults(locator.open());
                } catch (Exception e) {
                    fail("Remote config defaults unreadable: " + e);
                    return;
                }
                downloaded.clear();
                for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
                    if (entry.getKey().startsWith(VALUE)) {
                        downloaded.put(entry.getKey().substring(VALUE.length()), (String) entry.getValue());
                    }
                }
                done();
            }
        };
    }

    /** Downloads the server's parameters, a main-looper turn later, and stores them. */
    public Task createDownloadTask() {
        return new Task() {
            @Override
            protected void doStart() {
                new Handler(Looper.getMainLooper()).post(() -> {
                    synchronized (server) {
                        downloaded.clear();
                        downloaded.putAll(server);
                    }
                    SharedPreferences.Editor editor = prefs().edit().clear();
                    for (Map.Entry<String, String> entry : downloaded.entrySet()) {
                        editor.putString(VALUE + entry.getKey(), entry.getValue());
                    }
                    editor.putLong(LAST_DOWNLOAD, System.currentTimeMillis()).apply();
                    done();
                });
            }
        };
    }

    /** The downloaded value, else the default, else null. */
    public String getString(String key) {
        String value = downloaded.get(key);
        return value != null ? value : defaults.get(key);
    }

    /** When the last download was made, 0 if never. */
    public long getLastDownloadTime() {
        return prefs().getLong(LAST_DOWNLOAD, 0L);
    }

    private void readDefaults(XmlPullParser parser) throws Exception {
        defaults.clear();
        String key = null;
        String tag = null;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (type == XmlPullParser.END_TAG) {
                tag = null;
            } else if (type == XmlPullParser.TEXT && "key".equals(tag)) {
                key = parser.getText().trim();
            } else if (type == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                defaults.put(key, parser.getText().trim());
            }
        }
    }

    private static SharedPreferences prefs() {
        return AppHost.instance().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }
}
