/*
 * Holds a false flag, a runtime exception type, and checkUiThread.
 */
package jp.co.weltalin.android.yjtop.utils;

public class YJAStrictMode {

    private static final boolean isENABLE = false;

    public static final class YJAStrictException extends RuntimeException {
        public YJAStrictException() {
            super();
        }
        public YJAStrictException(final String detailMessage)  {
            super(detailMessage);
        }
    }

    /**
     * Its body is empty, so calling it has no effect.
     */
    public static void checkUiThread() {
    }
}
