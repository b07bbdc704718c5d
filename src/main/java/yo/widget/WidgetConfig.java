package yo.widget;

import android.content.Context;
import android.content.res.Configuration;

/** How a widget looks: its theme and whether its text is bold. */
public final class WidgetConfig {
    public static final class Theme {
        public static final int THEME_LIGHT = 0;
        public static final int THEME_DARK = 1;
        /** The launcher's own colours (the system's widget background and text). */
        public static final int THEME_DEVICE = 2;
    }

    public final int theme;
    public final boolean bold;

    public WidgetConfig(int theme, boolean bold) {
        this.theme = theme;
        this.bold = bold;
    }

    /** "white" icons on a dark background, "color" icons on a light one. */
    public String getIconSet(Context context) {
        boolean dark = theme == Theme.THEME_DARK;
        if (theme == Theme.THEME_DEVICE) {
            // The device theme follows the system's night mode: "white" icons only while night
            // mode is on.
            int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            dark = night == Configuration.UI_MODE_NIGHT_YES;
        }
        return dark ? "white" : "color";
    }

    public int getTextColor() {
        // THEME_DEVICE gets the light colour here; applyTextStyle skips the text colour for it.
        return theme == Theme.THEME_DARK ? 0xffffffff : 0xff202020;
    }

    public int getBackgroundColor() {
        // RGB only, with a zero alpha byte, unlike the text colours. The opacity is kept apart, as
        // the widget's background setting.
        return theme == Theme.THEME_DARK ? 0x202830 : 0xffffff;
    }
}
