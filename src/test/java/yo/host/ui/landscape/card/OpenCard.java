/*
 * Opens the landscape card dialog activity for one landscape id and saves a PNG of its window. The
 * id goes into the intent as "landscapeId". After setup the main looper idles, then the decor view
 * is measured and laid out at 720×1280 px. The looper idles a second time before drawing, and the
 * bitmap is written to the PNG path. The activity is then torn down.
 */
package yo.host.ui.landscape.card;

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

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the landscape card screen (README) for the landscape -Dlandscape=ID (default "village"),
 * then writes a PNG of the screen (-Dpng=FILE) and prints the app's log.
 * It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenCard {

    @Test
    public void open() throws Exception {
        ShadowLog.stream = System.out;
        String landscape = System.getProperty("landscape", "village");
        String png = System.getProperty("png", "target/card.png");
        // The activity reads the landscape from this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeCardDialogActivity.class)
                .putExtra("landscapeId", landscape);
        ActivityController<LandscapeCardDialogActivity> controller =
                Robolectric.buildActivity(LandscapeCardDialogActivity.class, intent).setup();
        // Runs the work posted during setup.
        shadowOf(Looper.getMainLooper()).idle();
        View root = controller.get().getWindow().getDecorView();
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        // A second idle runs work posted during measure and layout, so the bitmap shows its
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(png).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file);
        // Pause, stop and destroy run in lifecycle order to end the activity.
        controller.pause().stop().destroy();
    }
}
