/*
 * Keeps every link tapped in the mini browser out of its own WebView: a URL the map launcher
 * accepts opens there, and any other URL opens in the full browser activity.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.yjtop.utils.YJALauncherHelper;

/** WebViewClient for the mini browser. */
final class YJAMiniBrowserActivity$MiniWebViewClient extends WebViewClient {
    final YJAMiniBrowserActivity activity;

    /**
     * Constructor.<br>
     *
     * @param activity activity
     */
    YJAMiniBrowserActivity$MiniWebViewClient(YJAMiniBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!YJALauncherHelper.launchYMap(activity.getApplicationContext(), url)) {
            BrowserActivity.start(activity, url);
        }
        // Returning true stops this WebView from loading the URL in both cases.
        return true;
    }
}
