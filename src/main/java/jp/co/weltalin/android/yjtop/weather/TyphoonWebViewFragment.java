/*
 * Hosts a WebView for the typhoon weather pages, with pull-to-refresh and an error screen.
 * onCreateView looks up the views and onActivityCreated then configures the WebView, so
 * setupWebView relies on those fields being set. Links outside the TYPHOON_PAGE prefix go to an
 * external browser intent. Main-frame load errors set loadFailed and swap the WebView for the
 * error layout, whose button either reloads or asks a hosting WebErrorListener to retry.
 * loadFailed is reset on each page start, and while it is set, onPageFinished does not hide the
 * error screen.
 */
package jp.co.weltalin.android.yjtop.weather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.browser.BrowserLauncher;
import jp.co.weltalin.android.yjtop.common.ui.ErrorView;

import kl.DeviceStateChecker;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import ri.UserAgentBuilder;

public class TyphoonWebViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Matched by prefix, so any URL starting with this string, including deeper paths and query
     * strings, stays in the WebView.
     */
    private static final String TYPHOON_PAGE = "https://typhoon.example/weather/jp/typhoon/";

    WebView webView;

    SwipeRefreshLayout refreshLayout;

    private ErrorView errorView;

    private WebErrorListener listener;

    private SwipeRefreshLayout errorRefreshLayout;

    private View loadingView;

    // 読み込みエラー発生時にtrue
    private boolean loadFailed;

    /**
     * Returns true when the URL was handed to an external browser, which makes
     * shouldOverrideUrlLoading stop the WebView from loading it. Empty, null and typhoon-page URLs
     * return false and load in place. The empty check runs first, so isTyphoonPage never receives
     * null.
     */
    private boolean openExternalUrl(String url) {
        if (!TextUtils.isEmpty(url) && !isTyphoonPage(url)) {
            startActivity(BrowserLauncher.createIntent(getContext(), url));
            return true;
        }

        return false;
    }

    private boolean isTyphoonPage(String url) {
        return url.startsWith(TYPHOON_PAGE);
    }

    private void reloadWebView() {
        webView.reload();
    }

    /**
     * The listener stays null when the host context does not implement WebErrorListener, and then
     * the button does nothing.
     */
    private void notifyErrorRetry() {
        if (listener != null) {
            listener.onRetryRequested();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {

        WebSettings webSettings = webView.getSettings();
        UserAgentBuilder builder = new UserAgentBuilder();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // getActivity() must be non-null here, which holds when this runs from onActivityCreated.
        webSettings.setUserAgentString(builder.build(
                getActivity().getApplicationContext(),
                DomainRegistry.getInstance().getAppInfo()
        ));

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged (WebView view, int newProgress) {
                // Both spinners stop at 80 percent rather than 100, so the indicators clear once
                // most of the page has loaded.
                if (newProgress >= 80) {
                    refreshLayout.setRefreshing(false);
                    errorRefreshLayout.setRefreshing(false);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After an error the error layout stays up. Without this check, the failed load
                // finishing would swap the WebView back in.
                if (TyphoonWebViewFragment.this.loadFailed) {
                    return;
                }
                errorRefreshLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Cleared at every new load, so a later successful reload can show the WebView
                // again.
                TyphoonWebViewFragment.this.loadFailed = false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This older callback reports errors without frame information and always shows
                // the error screen; the request-based overload below ignores subframe errors.
                TyphoonWebViewFragment.this.loadFailed = true;
                showErrorState(errorCode);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (openExternalUrl(url)) {
                    return true;
                }
                // Falling through to the superclass lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                if (openExternalUrl(request.getUrl().toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            // メインフレームのエラーのみエラー表示し、サブフレームのエラーでは何もしない
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) {
                    return;
                }
                TyphoonWebViewFragment.this.loadFailed = true;
                showErrorState(error.getErrorCode());
            }
        });

        refreshLayout.setOnRefreshListener(this);
        errorRefreshLayout.setOnRefreshListener(this);

        refreshLayout.setColorSchemeResources(R.color.PrimaryYellow);
        errorRefreshLayout.setColorSchemeResources(R.color.PrimaryYellow);
    }

    private void showErrorState(int errorCode) {

        errorRefreshLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // Connectivity is checked before errorCode. For example, a host lookup failure while
        // offline gets the network message with a reload button, but the same failure while online
        // gets the load message with a button that notifies the listener.
        if (!DeviceStateChecker.isConnected(getActivity().getApplicationContext())) {
            errorView.setMessage(R.string.web_error_msg_network);
            errorView.setRecoverErrorButtonText(R.string.web_error_retry);
            errorView.setOnClickRecoverErrorButtonListener(this::reloadWebView);
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND ||
                errorCode == WebViewClient.ERROR_BAD_URL ||
                errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME ||
                errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
            errorView.setMessage(R.string.web_error_msg_load);
            errorView.setRecoverErrorButtonText(R.string.web_error_return);
            errorView.setOnClickRecoverErrorButtonListener(this::notifyErrorRetry);
        } else {
            // Other error codes get the generic message and an empty button text, and no click
            // listener is set here.
            errorView.setMessage(R.string.web_error_msg_else);
            errorView.setRecoverErrorButtonText("");
        }
    }

    @Override
    public void onRefresh() {
        // With no URL loaded there is nothing to reload, so the spinner is stopped at once.
        if (webView.getUrl() == null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // The spinners are cleared later by onProgressChanged once progress reaches 80.
        webView.reload();
    }

    /**
     * These delegates need a live webView: it is null before onCreateView and after onDestroyView.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void goBack() {
        webView.goBack();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupWebView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement WebErrorListener is not kept, so retry requests from
        // the error screen are skipped.
        if (context instanceof WebErrorListener) {
            listener = (WebErrorListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_typhoon_web_view, container, false);

        loadingView = root.findViewById(R.id.loading_progress);
        refreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        webView = root.findViewById(R.id.web_view);
        errorView = root.findViewById(R.id.errorView);
        errorRefreshLayout = root.findViewById(R.id.errorSwipeRefreshLayout);

        return root;
    }

    @Override
    public void onDestroyView() {
        // Swapping in a plain client and removing the chrome client before destroy stops callbacks
        // from touching this fragment's views. Nulling webView makes onPause and onResume skip it.
        if(webView != null){
            webView.stopLoading();
            webView.setWebViewClient(new WebViewClient());
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (errorRefreshLayout != null) {
            errorRefreshLayout.setRefreshing(false);
        }
        // webView is null after onDestroyView, so the WebView is paused only while it exists.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Implemented by the hosting context to handle the button shown for file-not-found, bad-URL,
     * unsupported-scheme and host-lookup errors.
     */
    public interface WebErrorListener {

        void onRetryRequested();

    }
}
