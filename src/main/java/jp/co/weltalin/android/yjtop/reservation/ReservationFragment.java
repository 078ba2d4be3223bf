/*
 * Shows a reservation web page in a WebView and links it with the hosting activity. The
 * WebViewClient checks each navigation. Login URLs go to the host unless ForwardPolicy suppresses
 * that. Other hosts go to an external app or the in-app browser. The JS bridge stays attached only
 * while the page is on ReservationUrls.HOST. Page scripts call JsObj, which passes integer action
 * codes to the activity through ReservationHost.onAction, and the fragment calls into the page by
 * loading javascript: URLs.
 */
package jp.co.weltalin.android.yjtop.reservation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.toptab.common.util.SmartBeatUtils;
import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.browser.WebViewHelper;
import jp.co.weltalin.android.yjtop.browser.YJABrowserUtils;
import jp.co.weltalin.android.yjtop.common.BackPressHandler;
import jp.co.weltalin.android.yjtop.common.MarketLauncher;
import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.util.ClientInfoProvider;
import shared.ForwardPolicy;

/**
 * Implements BackPressHandler so the host can send the back key to the WebView's history before
 * handling it itself.
 */
public class ReservationFragment extends Fragment implements BackPressHandler {

    private View closeButton;
    private WebView webView;
    private View loadingView;
    private View errorView;
    private JsObj jsObj;

    /**
     * Cleared by onPageStarted and set by the first onPageFinished or by any error, so
     * onPageFinished switches views at most once per load even if the WebView reports it several
     * times.
     */
    private boolean pageFinished;

    /**
     * Lets updateJsInterface reload a page only when a bridge was actually exposed, so leaving the
     * reservation host does not reload on every later navigation.
     */
    private boolean jsBridgeAdded;

    /**
     * Set by restoreWebState; onCreateView uses it once and then clears it, so a later view
     * creation loads the start URL again.
     */
    private Bundle pendingState;

    /**
     * Returns true only when the scheme is not http, https or about and MarketLauncher both builds
     * and launches an intent. Web schemes return false at once so the caller can treat them as
     * pages. Text with no scheme gets a null scheme, which also goes on to MarketLauncher.
     */
    private boolean tryOpenExternalApp(String text) {
        Uri uri = Uri.parse(text);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "about".equals(scheme)) {
            return false;
        }

        boolean app = false;
        Intent intent = MarketLauncher.INSTANCE.createIntent(text);
        if (intent != null && MarketLauncher.INSTANCE.launch(getContext(), intent, null)) {
            app = true;
        }
        return app;
    }

    /**
     * Does nothing when the fragment is detached or the activity does not implement
     * ReservationHost.
     */
    private void forwardUrl(String url) {
        ReservationHost cb = getCallback();
        if (cb != null) {
            cb.forwardUrl(url);
        }
    }

    /**
     * The visibility check turns repeated calls into no-ops. The WebView is made INVISIBLE, not
     * GONE, so it keeps its place in the layout.
     */
    private void showErrorView() {
        if (errorView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void showWebView() {
        if (webView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    // Expose the JS bridge only to pages on the reservation host.
    @SuppressLint("addJavascriptInterface")
    private void updateJsInterface(String url) {
        // Runs on every page start, so the bridge follows redirects and moves between hosts.
        // Example: going from the reservation host to another host with the bridge present removes
        // it and reloads once. The next page start on that host finds jsBridgeAdded false and does
        // not reload again.
        String host = Uri.parse(url).getHost();
        if (TextUtils.equals(ReservationUrls.HOST, host)) {
            webView.addJavascriptInterface(this.jsObj, "YJT_LifetoolReservation");
            jsBridgeAdded = true;
        } else {
            webView.removeJavascriptInterface("YJT_LifetoolReservation");
            // Removal applies only from the next load, so the page is loaded again without it.
            if (jsBridgeAdded) {
                jsBridgeAdded = false;
                webView.stopLoading();
                webView.loadUrl(url);
            }
        }
    }

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            // Reset for each new load so that load's onPageFinished is handled.
            pageFinished = false;

            SmartBeatUtils.addExtraUrl(url);
            // A login URL is stopped and passed to the host rather than loaded here, unless
            // ForwardPolicy reports forwarding suppressed; then it loads in this WebView like any
            // page. The early return also skips the bridge update for that URL.
            if (DomainRegistry.getInstance().getLoginService().isLoginUrl(url) && !ForwardPolicy.isSuppressed(getContext())) {
                webView.stopLoading();
                forwardUrl(url);
                return;
            }
            updateJsInterface(url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (pageFinished) {
                return;
            }
            pageFinished = true;

            // Connectivity is checked again when loading finishes, so a load that completes while
            // offline shows the error view instead of the page.
            if (ClientInfoProvider.isConnected(getActivity())) {
                showWebView();
            } else {
                showErrorView();
            }
        }

        // Both error overloads mark the load finished, so a later onPageFinished does not switch
        // the error view back to the page.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            pageFinished = true;
            showErrorView();
        }

        // The NewApi suppression covers WebResourceRequest and WebResourceError, which older API
        // levels lack.
        @SuppressLint("NewApi")
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            super.onReceivedError(view, request, error);
            pageFinished = true;
            showErrorView();
        }

        // Links on the reservation host load in place by returning false. Any other URL is
        // consumed: it goes to an external app if one launches, otherwise to BrowserActivity. When
        // offline, it is dropped with no navigation at all.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String host = Uri.parse(url).getHost();
            if (TextUtils.equals(ReservationUrls.HOST, host)) {
                return false;
            }

            if (tryOpenExternalApp(url)) {
                return true;
            }

            if (ClientInfoProvider.isConnected(getActivity())) {
                BrowserActivity.open(getActivity(), url);
            }
            return true;
        }
    };

    /**
     * Adds the service argument as a path segment only when the URL has no path or just "/".
     * Example: a root URL with service "abc" gains "/abc". A URL whose path is "/list" is returned
     * unchanged.
     */
    private String appendServicePath(Bundle args, String url) {
        String service = args.getString("service");
        if (TextUtils.isEmpty(service)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || TextUtils.equals("/", path)) {
            Uri.Builder builder = uri.buildUpon();
            builder.appendPath(service);
            builder.build();
            url = builder.toString();
        }
        return url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to ReservationUrls.root() when the url argument is missing or empty. The
        // service path is then applied to whichever URL was chosen.
        String url = "";
        Bundle args = getArguments();
        if (args != null) {
            url = args.getString("url");
        }
        if (TextUtils.isEmpty(url)) {
            url = ReservationUrls.root();
        }

        if (args != null) {
            url = appendServicePath(args, url);
        }

        View v = inflater.inflate(R.layout.fragment_lifetool_reservation, container, false);

        webView = (WebView) v.findViewById(R.id.lifetool_reservation_web_view);
        loadingView = v.findViewById(R.id.lifetool_reservation_web_loading);
        errorView = v.findViewById(R.id.lifetool_reservation_web_error);
        closeButton = v.findViewById(R.id.lifetool_reservation_close);

        // Sends code 24 to the host as the view is built. The bridge's enableNavigationBarBackKey
        // sends the same code, and disableNavigationBarBackKey sends 25.
        enableBackKeyNavigation();

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                // A click does nothing unless this button is VISIBLE.
                private final View button = closeButton;

                @Override
                public void onClick(View v) {
                    if (button.getVisibility() != View.VISIBLE) {
                        return;
                    }

                    ReservationHost cb = getCallback();
                    if (cb != null) {
                        cb.close();
                    }
                }
            });
        }

        webView.setWebViewClient(webViewClient);

        // Created here but exposed only by updateJsInterface, when a page on the reservation host
        // starts.
        jsObj = new JsObj(this);

        configureWebView();

        // Restored history replaces the first load entirely, so the url argument is ignored in
        // that case.
        if (pendingState == null) {
            webView.loadUrl(url);
        } else {
            webView.restoreState(pendingState);
            pendingState = null;
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            // Cookies are written to storage on both resume and pause. CookieManager.flush exists
            // from Lollipop on; older versions use CookieSyncManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }
            webView.onPause();
            webView.pauseTimers();
        }

        super.onPause();
        // Clears the URL that onPageStarted recorded once the fragment leaves the foreground.
        SmartBeatUtils.addExtraUrl("");
    }

    @Override
    public void onDestroyView() {
        // Stops loading, releases helper state, detaches the view from its parent and drops the
        // bridge and both clients so no callbacks reach this fragment, then destroys it. Setting
        // webView to null turns the public methods and queued scripts into no-ops.
        if (webView != null) {
            webView.stopLoading();
            WebViewHelper.release(webView);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeJavascriptInterface("YJT_LifetoolReservation");
            jsBridgeAdded = false;
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false when there is no WebView or no history, leaving the back press to the
        // host.
        if (canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing before onCreateView or after onDestroyView.
     */
    public void saveWebState(Bundle outState) {
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    /**
     * Takes effect only if called before onCreateView, which reads pendingState once as it builds
     * the view.
     */
    public void restoreWebState(Bundle savedInstanceState) {
        pendingState = savedInstanceState;
    }

    public void setCloseButtonVisible(boolean visible) {
        if (closeButton != null) {
            closeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void loadUrl(String url) {
        if (webView == null || url == null) {
            return;
        }
        webView.loadUrl(url);
    }

    public void notifyLoginStatus(int status) {
        // Example: status 1 runs "javascript:YJT_LifetoolReservation.receiveLoginStatus(1)" in the
        // page.
        callJs("YJT_LifetoolReservation.receiveLoginStatus", status);
    }

    public void notifyReservationListTapped() {
        callJs("YJT_LifetoolReservation.noticeTappedReservationListButton");
    }

    /**
     * The empty param produces "func()", a call with no arguments.
     */
    protected void callJs(String func) {
        callJs(func, "");
    }

    protected void callJs(String func, String param) {
        if (TextUtils.isEmpty(func)) {
            return;
        }
        // The param is inserted as raw script text, so a string argument must arrive already
        // quoted. Null counts as no argument.
        evaluateJs("javascript:" + func + "(" + (param == null ? "" : param) + ")");
    }

    protected void callJs(String func, int param) {
        if (TextUtils.isEmpty(func)) {
            return;
        }
        evaluateJs("javascript:" + func + "(" + param + ")");
    }

    /**
     * Posting puts the script on the WebView's UI queue, so any thread can call this. The null
     * check inside run covers a view destroyed between the post and its run.
     */
    private void evaluateJs(final String script) {
        if (webView == null || TextUtils.isEmpty(script)) {
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(script);
                }
            }
        });
    }

    private void setActionBarOption(int key, String value) {
        ReservationHost cb = getCallback();
        if (cb != null) {
            cb.onAction(key, value);
        }
    }

    /**
     * Returns the host's answer unchanged, or an empty string when there is no host.
     */
    private String getActionBarValue(int key) {
        ReservationHost cb = getCallback();
        if (cb == null) {
            return "";
        }
        return cb.onAction(key, null);
    }

    /**
     * Sends a code with a null value. setActionBarOption sends a code with a value and
     * getActionBarValue reads the returned string, all through the same onAction call.
     */
    private void applyActionBarFlag(int type) {
        ReservationHost cb = getCallback();
        if (cb != null) {
            cb.onAction(type, null);
        }
    }

    private void enableBackKeyNavigation() {
        applyActionBarFlag(24);
    }

    /**
     * The network-available flag is set only once, from connectivity when the view is created.
     */
    private void configureWebView() {
        YJABrowserUtils.initWebView(webView);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(false);
        settings.setBuiltInZoomControls(false);

        webView.setNetworkAvailable(ClientInfoProvider.isConnected(getActivity()));
    }

    /**
     * Returns null when the fragment is detached or the activity does not implement
     * ReservationHost; every caller checks for null.
     */
    private ReservationHost getCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof ReservationHost) {
            return (ReservationHost) activity;
        }
        return null;
    }

    public class JsObj {

        private ReservationFragment fragment;

        public JsObj(ReservationFragment f) {
            this.fragment = f;
        }

        @JavascriptInterface
        public void setActionBarTitle(String title) {
            runActionWithArgOnUi(10, title);
        }

        @JavascriptInterface
        public void setLastService(String key) {
            runActionWithArgOnUi(11, key);
        }

        @JavascriptInterface
        public String getLocation() {
            // Synchronous: the string the host returns for key 1 goes straight back to the script.
            return fragment.getActionBarValue(1);
        }

        @JavascriptInterface
        public void login() {
            fragment.applyActionBarFlag(20);
        }

        /**
         * Only the exact mode "force" sends 21. Any other mode, null included, sends 20 as login()
         * does.
         */
        @JavascriptInterface
        public void login(final String mode) {
            fragment.applyActionBarFlag(TextUtils.equals(mode, "force") ? 21 : 20);
        }

        @JavascriptInterface
        public void showActionBarListButton() {
            runActionOnUi(26);
        }

        @JavascriptInterface
        public void hideActionBarListButton() {
            runActionOnUi(27);
        }

        @JavascriptInterface
        public void showActionBarCloseButton() {
            runActionOnUi(22);
        }

        @JavascriptInterface
        public void hideActionBarCloseButton() {
            runActionOnUi(23);
        }

        @JavascriptInterface
        public void enableNavigationBarBackKey() {
            runActionOnUi(24);
        }

        @JavascriptInterface
        public void disableNavigationBarBackKey() {
            runActionOnUi(25);
        }

        @JavascriptInterface
        public void showActionBarHelpButton() {
            runActionOnUi(28);
        }

        @JavascriptInterface
        public void hideActionBarHelpButton() {
            runActionOnUi(29);
        }

        /**
         * getActivity() here is the enclosing fragment's activity. The code runs later on its UI
         * thread.
         */
        private void runActionOnUi(final int type) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.applyActionBarFlag(type);
                }
            });
        }

        private void runActionWithArgOnUi(final int type, final String str) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fragment.setActionBarOption(type, str);
                }
            });
        }
    }
}
