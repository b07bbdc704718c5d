package app.display;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/** Reads what a photo's EXIF data says about it. */
public final class ExifUtils {

    private ExifUtils() {
    }

    /** The clockwise degrees (0, 90, 180 or 270) that turn the photo upright; 0 when unreadable. */
    public static int getRotation(InputStream stream) {
        try {
            // ExifInterface reads from the stream's current position; a photo without an
            // orientation tag gives 0.
            return new ExifInterface(stream).getRotationDegrees();
        } catch (IOException e) {
            // An unreadable stream counts as upright.
            return 0;
        }
    }
}
