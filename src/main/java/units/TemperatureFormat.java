package units;

import state.AppState;

/** Formats a temperature given in Celsius in the user's units, e.g. "+5°C" or "41°". */
public final class TemperatureFormat {
    private TemperatureFormat() {
    }

    public static String format(float celsius, boolean showSign, boolean showUnit) {
        if (Float.isNaN(celsius)) return "?";
        boolean fahrenheit = AppState.INSTANCE.getOptions().isFahrenheit();
        // Converts first, then rounds half up: 5.5°C shows 6, and 41.9°F shows 42.
        int value = Math.round(fahrenheit ? celsius * 9f / 5f + 32f : celsius);
        // Zero and below get no plus.
        String text = (showSign && value > 0 ? "+" : "") + value + "°";
        if (showUnit) text += fahrenheit ? "F" : "C";
        return text;
    }
}
