package yo.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the launcher activity (with the landscape id -Dlandscape=ID in
 * its intent, if given) for -Dseconds=N seconds of app time,
 * then writes a PNG of the screen (-Dpng=FILE) and prints the app's log.
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        util.Debug.INSTANCE.setEnabled(true);
        int seconds = Integer.parseInt(System.getProperty("seconds", "5"));
        String png = System.getProperty("png", "target/screen.png");
        // Without -Dlandscape this extra is null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("landscapeId", System.getProperty("landscape"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Each second is 60 steps of 1000 / 60 = 16 ms, by integer division. So 5 seconds run 4800
        // ms of app time, not 5000.
        for (int i = 0; i < seconds * 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000 / 60));
        }
        View root = controller.get().getWindow().getDecorView();
        // A fixed 1280 × 720 px landscape screen, measured exactly.
        int width = 1280, height = 720;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
        // The activity is closed only after the PNG is written, so it is drawn while resumed.
        controller.pause().stop().destroy();
    }
}
