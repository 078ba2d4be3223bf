package jp.co.weltalin.android.common;

/**
 * Number parsing that falls back to a default instead of throwing.
 */
public final class YNumberUtils {

    private YNumberUtils() {
    }

    public static float parseFloat(String s, float defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
