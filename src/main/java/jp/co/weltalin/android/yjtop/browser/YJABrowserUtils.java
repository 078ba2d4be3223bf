package jp.co.weltalin.android.yjtop.browser;

import android.webkit.WebSettings;
import android.webkit.WebView;

/** The older generation's web view set-up and its pause and resume. */
public final class YJABrowserUtils {

    private YJABrowserUtils() {
    }

    /** Scripts and the page's storage on, the page fitted to the screen. */
    public static void initWebView(WebView webView) {
        final WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    /** Takes away the page's search box bridge, which older web views offered to every page. */
    public static void removeSearchBoxJavaBridge(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    public static void onResume(WebView webView) {
        webView.onResume();
    }

    public static void onPause(WebView webView) {
        webView.onPause();
    }
}
