package jp.co.weltalin.android.stream.common.ui;

/**
 * Stand-in for the stream library's UI configuration (the maker's separate library, not in the
 * tree and not served): one shared instance holding the login state its screens show.
 */
public final class StreamUiConfig {

    private static final StreamUiConfig INSTANCE = new StreamUiConfig();

    private boolean loggedIn;

    public static StreamUiConfig get() {
        return INSTANCE;
    }

    public synchronized void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
