package jp.co.weltalin.android.yas.core;

/**
 * Reports internal failures of the user-action logger; the last report is kept for the app to
 * inspect.
 */
public final class YASErrorReporter {

    private static final YASErrorReporter INSTANCE = new YASErrorReporter();

    private volatile String lastReport;

    private YASErrorReporter() {
    }

    public static YASErrorReporter getInstance() {
        return INSTANCE;
    }

    public void report(final String title, final String message, final Throwable error) {
        lastReport = title + ": " + message;
        YASLogger.error(lastReport);
        YASLogger.error(error);
    }

    public String getLastReport() {
        return lastReport;
    }
}
