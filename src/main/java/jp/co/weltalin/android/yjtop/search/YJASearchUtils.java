/*
 * Maps the search-type numbers 1 to 7 to base URLs and sorts a URL into one of those searches, a
 * redirect, or neither. It also pulls the query term out of a URI and opens a system
 * search-settings screen. detectSearchType is the only classifier: the two boolean checks just
 * read its return value, and findBaseUrl looks up in the other direction. All lookup state is
 * static and is built once in the static initializer.
 */
package jp.co.weltalin.android.yjtop.search;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

public class YJASearchUtils {
    private static final String ACTION_SEARCH_SETTING1 =
        "com.android.quicksearchbox.action.SEARCHABLE_ITEMS";

    private static final String ACTION_SEARCH_SETTING2 =
        "android.search.action.SEARCH_SETTINGS";

    private static final String TAG = YJASearchUtils.class.getSimpleName();

    /**
     * Maps each type number to its base URL. SparseArray keeps its keys sorted, so
     * detectSearchType tests the types in ascending order, starting with 1.
     */
    private static final SparseArray sSearchUrls;

    static {
        sSearchUrls = new SparseArray();
        sSearchUrls.append(1, "http://search.weltalin.co.jp/search?");
        sSearchUrls.append(2, "http://image.search.weltalin.co.jp/search?");
        sSearchUrls.append(3, "http://video.search.weltalin.co.jp/search?");
        sSearchUrls.append(4, "http://chiebukuro.search.weltalin.co.jp/search?");
        sSearchUrls.append(5, "http://realtime.search.weltalin.co.jp/search?");
        sSearchUrls.append(6, "http://news.search.weltalin.co.jp/search?");
        sSearchUrls.append(7, "http://auctions.search.weltalin.co.jp/search?");
    }

    /**
     * Prefixes that mark a URL as a redirect. detectSearchType reports these as 0, but only when
     * no search base matched first.
     */
    private static final String[] REDIRECT_URLS = {
        "http://wrs.search.weltalin.co.jp/", "http://ord.weltalin.co.jp/"
    };

    /**
     * Tries the first settings action and, only if no activity handles it, the second. If neither
     * resolves, the call returns quietly and nothing is shown.
     */
    public static void startSettingActivity(Context context) {
        if (startSettingActivityType1(context)) {
            return;
        }

        if (startSettingActivityType2(context)) {
            return;
        }
    }

    /**
     * Returns true only if startActivity did not throw ActivityNotFoundException. That result
     * tells the caller whether to stop or try the next action.
     */
    private static boolean startSettingActivityType1(Context context) {
        boolean succeed = false;
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_SEARCH_SETTING1);
            context.startActivity(intent);
            succeed = true;
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
        return succeed;
    }

    private static boolean startSettingActivityType2(Context context) {
        boolean succeed = false;
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_SEARCH_SETTING2);
            context.startActivity(intent);
            succeed = true;
        } catch (ActivityNotFoundException e) {
            // do nothing
        }
        return succeed;
    }

    /**
     * Returns the p query parameter, so callers never get null. A null URI, a missing parameter or
     * a URI whose getQueryParameter throws each give an empty string instead.
     */
    public static String findQuery(Uri uri) {
        if (uri == null) {
            return "";
        }

        String query = "";
        try {
            // Android's Uri.getQueryParameter throws UnsupportedOperationException for opaque,
            // non-hierarchical URIs; query then stays empty.
            query = uri.getQueryParameter("p");
            if (query == null) {
                query = "";
            }
        } catch (UnsupportedOperationException e) {
            // do nothing
        }

        return query;
    }

    // Returns the search type, 0 for a redirect URL, or -1 if unknown
    public static int detectSearchType(String url) {
        if (!TextUtils.isEmpty(url)) {
            int size = sSearchUrls.size();
            for (int i = 0; i < size; i++) {
                int key = sSearchUrls.keyAt(i);
                // A match needs both the base prefix and one of the two app markers anywhere in
                // the URL. For example, a URL with the type 2 prefix but neither marker falls
                // through, and unless it starts with a redirect prefix it yields -1.
                if (url.startsWith((String)sSearchUrls.get(key))
                        && (url.contains("yjapp2_and")
                        || url.contains("ipn-spch_yjapp2-and"))) {
                    return key;
                }
            }

            for (String redirectUrl : REDIRECT_URLS) {
                if (url.startsWith(redirectUrl)) {
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null for any type outside 1 to 7, including 0 and -1, because SparseArray.get gives
     * null for a missing key.
     */
    public static String findBaseUrl(int type) {
        return (String) sSearchUrls.get(type);
    }

    /**
     * True only for types 1 to 7; redirects (0) and unknown URLs (-1) are excluded.
     */
    public static boolean isYahooSearchUrl(String url) {
        int type = detectSearchType(url);
        return (type != -1
                && type != 0);
    }

    public static boolean isRedirectUrl(String url) {
        int type = detectSearchType(url);
        return (type == 0);
    }
}
