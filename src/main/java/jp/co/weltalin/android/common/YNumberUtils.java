/*
 * Each parser trims the text and returns the default for null, malformed or out-of-range input, so
 * callers never see NumberFormatException.
 */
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

    public static long parseLong(String s, long defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static int parseInt(String s, int defaultValue) {
        // Parses decimal: " 42 " gives 42, and "3000000000" overflows and gives the default.
        return parseInt(s, 10, defaultValue);
    }

    /** A hexadecimal number, with or without a leading "0x". */
    public static int parseInt16(String s, int defaultValue) {
        // Only a leading prefix is stripped, so " 0x1F " gives 31, but "-0x1F" keeps its prefix
        // and gives the default.
        if (s != null && (s.trim().startsWith("0x") || s.trim().startsWith("0X"))) {
            s = s.trim().substring(2);
        }
        return parseInt(s, 16, defaultValue);
    }

    private static int parseInt(String s, int radix, int defaultValue) {
        if (s == null) {
            return defaultValue;
        }
        try {
            // Radix 16 accepts a sign and either letter case, so "-ff" gives -255.
            return Integer.parseInt(s.trim(), radix);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
