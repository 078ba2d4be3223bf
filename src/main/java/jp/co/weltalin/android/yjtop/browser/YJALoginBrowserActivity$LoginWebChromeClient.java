/*
 * Forwards the WebView's page-load progress to the login activity, which owns the progress bar
 * shown while pages load.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * ログインページ用の WebChromeClient。<br>
 *
 */
final class YJALoginBrowserActivity$LoginWebChromeClient extends WebChromeClient {
    final YJALoginBrowserActivity activity;

    /**
     * Constructor.<br>
     *
     * @param activity activity
     */
    YJALoginBrowserActivity$LoginWebChromeClient(YJALoginBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // The bar is reached through the activity's package-visible field; onCreate assigns it
        // before this client is attached to the WebView.
        activity.mProgressBar.setProgress(newProgress);
    }
}
