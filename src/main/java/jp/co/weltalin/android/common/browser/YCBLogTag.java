/*
 * Groups a debug switch with browser logging hooks for finished page loads, added bookmarks and
 * time spent on a page; every hook has an empty body, so calling one records nothing.
 */
package jp.co.weltalin.android.common.browser;

public class YCBLogTag {

    public static final boolean DEBUG = false;

    // Browser
    private static final String TAG_BROWSER_TIMEONPAGE = "BROWSER_TIMEONPAGE";
    private static final String TAG_BROWSER_BOOKMARK_ADDED = "BROWSER_BOOKMARK_ADDED";
    private static final String TAG_BROWSER_PAGE_LOADED = "BROWSER_PAGE_LOADED";

    public static void logPageFinishedLoading(final String url, final long timeElapsed) {}

    public static void logBookmarkAdded(final String url, final String bookmarkName) {}

    public static void logTimeOnPage(final String url, final long timeElapsed) {}

}
