package i18n;

/**
 * The app's texts. The app ships English only, so a text is its own key; format fills {0}, {1} ...
 * with the arguments.
 */
public final class LocalizedStrings {
    private LocalizedStrings() {
    }

    public static String get(String key) {
        return key;
    }

    public static String format(String key, Object... args) {
        String text = get(key);
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
