/*
 * Gives a UI scale of 0.35, or 1.5 × 0.35 = 0.525 on tablets.
 */
package app.ui;

import device.DeviceInfo;

public final class UiScale {

    public final float getScale() {
        return (DeviceInfo.INSTANCE.isTablet() ? 1.5f : 1.0f) * 0.35f;
    }

    public static final UiScale instance = new UiScale();

    private UiScale() {}

}
