package jp.co.weltalin.android.yjtop.reservation;

/**
 * The screen that hosts {@link ReservationFragment}: it answers the page's commands, closes the
 * screen and takes the login pages the fragment hands on.
 */
public interface ReservationHost {

    /**
     * A command of the page (title, last service, location, login, header buttons, back key).
     *
     * @return the answer to the page ("" when the command has none)
     */
    String onAction(int command, String textOrNull);

    void close();

    /** A page the WebView does not load itself (the login page). */
    void forwardUrl(String url);
}
