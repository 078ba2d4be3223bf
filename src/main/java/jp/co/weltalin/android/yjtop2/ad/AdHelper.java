/*
 * Sets up a given WebView to show a local ad page bundled in the app, with JavaScript on, no cache
 * and a custom user agent. Every link tap is kept out of the WebView: URLs on the opt-out host
 * open in the in-app browser, and all others go to whatever activity handles ACTION_VIEW. The
 * constructor configures and loads the page, reloadAd reloads it, and cleanAdWebView stops and
 * destroys the WebView, so reloadAd must be called before cleanAdWebView.
 */
package jp.co.weltalin.android.yjtop2.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.browser.YJABrowserUtils;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop2.utils.HiddenMethod;

public class AdHelper {

    private static final String AD_URL = "file:///android_asset/ad/index.html";
    private static final String OPT_OUT_HOSTNAME = "feedback.promotionalads.weltalin.co.jp";

    private static final String APPLICATION_USER_AGENT = " YJAd-ANDROID/YAds ";
    private static final String SEPARATOR_USER_AGENT = "/";
    /**
     * Built once per instance by getUserAgent and reused afterwards.
     */
    private String sUserAgent = null;

    final Context mContext;
    private final WebView mWebView;

    public AdHelper(Activity activity, WebView webView) {
        mContext = activity;
        mWebView = webView;

        // Settings, including the user agent, must be applied before loadUrl so the first request
        // already uses them.
        initWebView();

        mWebView.setWebViewClient(mWebViewClient);
        mWebView.loadUrl(AD_URL);
    }

    private String getUserAgent() {

        if (sUserAgent != null) {
            return sUserAgent;
        }

        // The result is the browser agent + " YJAd-ANDROID/YAds " + package name + "/" +
        // versionName, for example "<browser UA> YJAd-ANDROID/YAds pkg/1.0"; if the package lookup
        // fails, the string ends with "/".
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(YJAApplication.getBrowserUserAgent());
        userAgent.append(APPLICATION_USER_AGENT);
        final String packageName = mContext.getPackageName();
        userAgent.append(packageName);
        userAgent.append(SEPARATOR_USER_AGENT);
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            userAgent.append(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        sUserAgent = userAgent.toString();

        return sUserAgent;
    }

    /**
     * WebViewの初期化
     */
    private void initWebView() {
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        HiddenMethod.setPluginsEnabled(mWebView, true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName(null);
        webSettings.setMinimumFontSize(8);
        webSettings.setMinimumLogicalFontSize(8);
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultFixedFontSize(13);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setBuiltInZoomControls(false);      // ズーム不可
        webSettings.setSupportZoom(false);              // ズーム不可
        webSettings.setNeedInitialFocus(false);         // フォーカスを外す
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        // Every load, reloadAd included, fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);      // キャッシュを使用せずネットワークから取得
        webSettings.setUserAgentString(getUserAgent());
        HiddenMethod.setNavDump(webSettings, false);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setMapTrackballToArrowKeys(false);
        // A scale of 0 lets the WebView use its default scale.
        mWebView.setInitialScale(0);
        YJABrowserUtils.removeSearchBoxJavaBridge(mWebView);
    }

    // オプトアウトページはアプリ内ブラウザ、それ以外は外部アプリで開く
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            Uri rUri = Uri.parse(url);

            // Only an exact host match counts; a URL with no host gives null and goes to the
            // external handler.
            if (OPT_OUT_HOSTNAME.equals(rUri.getHost())) {
                BrowserActivity.start(mContext, url);
                return true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, rUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
            // Returning true for every URL means the WebView never navigates away from the ad
            // page; a URL with no handling app is dropped silently.
            return true;
        }
    };

    public void reloadAd() {
        mWebView.reload();
    }

    public void cleanAdWebView() {
        mWebView.stopLoading();
        // The client is detached before destroy so no further URL callbacks reach this helper
        // during teardown.
        mWebView.setWebViewClient(null);
        mWebView.destroy();
    }
}
