package logging;

import android.util.Log;

/** The app's log for Java callers: each line goes to Android's log under its caller's tag. */
public final class AppLog {
    /**
     * Callers read this flag; the methods here log whatever its value.
     */
    public static boolean debugEnabled = false;

    private AppLog() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
