package jp.co.weltalin.android.common.browser;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Readies a WebView for the app's pages before its first load: JavaScript and DOM storage on.
 * Later calls for the same view do nothing.
 */
public final class WebViewPreparer {

    private static final Map<WebView, Boolean> PREPARED = Collections.synchronizedMap(new WeakHashMap<WebView, Boolean>());

    private WebViewPreparer() {
    }

    public static void prepare(WebView webView) {
        if (PREPARED.put(webView, Boolean.TRUE) != null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
