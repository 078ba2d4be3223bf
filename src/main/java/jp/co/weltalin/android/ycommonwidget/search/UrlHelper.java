package jp.co.weltalin.android.ycommonwidget.search;

import android.net.Uri;

/**
 * Adds the fr tag that tells the site where a visit came from.
 */
final class UrlHelper {

    private UrlHelper() {
    }

    static String build(String url, String fr) {
        return Uri.parse(url).buildUpon().appendQueryParameter("fr", fr).build().toString();
    }
}
