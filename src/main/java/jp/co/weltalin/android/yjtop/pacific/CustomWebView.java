/*
 * A WebView that runs WebViewPreparer.prepare on itself right before each URL load and each
 * loadDataWithBaseURL call, then passes the call unchanged to WebView. The three constructors only
 * pass through to WebView, so the view can be built in code or inflated from XML.
 */
package jp.co.weltalin.android.yjtop.pacific;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Map;

import jp.co.weltalin.android.common.browser.WebViewPreparer;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {
        // This runs on every load, not just the first, so the view is prepared again before each
        // new page.
        WebViewPreparer.prepare(this);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> extraHeaders) {
        WebViewPreparer.prepare(this);
        super.loadUrl(url, extraHeaders);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        WebViewPreparer.prepare(this);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }
}
