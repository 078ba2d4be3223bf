package jp.co.weltalin.android.yjtop.common;

/**
 * A page of a screen that may take the back press itself (e.g. to leave a folder) before its host.
 */
public interface BackPressHandler {

    /**
     * @return true when the press was used here and the host must not act on it
     */
    boolean handleBackPressed();
}
