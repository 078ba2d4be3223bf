package jp.co.weltalin.android.yjtop.preferences;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;

/**
 * Sends every link tapped in the notices page to the tab browser instead of loading it here.
 */
class CopyrightWebViewClient extends WebViewClient {

    final YJACopyrightActivity activity;

    CopyrightWebViewClient(final YJACopyrightActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        BrowserActivity.start(activity, url);
        // Returning true stops the WebView from navigating itself.
        return true;
    }
}
