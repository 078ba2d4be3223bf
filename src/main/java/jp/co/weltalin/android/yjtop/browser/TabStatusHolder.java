/*
 * Tracks a load state per tab id, and tabs never recorded read as NONE. markLoading sets LOADING
 * and markLoadError records a network, URL or generic error. markLoadDone sets DONE unless an
 * error is already recorded or the URL is the WebView's built-in error page, so a page that
 * finishes after a failure keeps its error until the next markLoading.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.text.TextUtils;
import android.webkit.WebViewClient;

import androidx.collection.LongSparseArray;

public class TabStatusHolder {
    public enum TabLoadState {
        NONE,
        LOADING,
        DONE,
        ERROR_GENERIC,
        ERROR_NETWORK,
        ERROR_URL
    }

    /**
     * Keyed by tab id; entries are overwritten and never removed here.
     */
    private final LongSparseArray<TabLoadState> statusMap = new LongSparseArray<>();

    private boolean isChromeErrorPage(String url) {
        return TextUtils.equals("data:text/html,chromewebdata", url);
    }

    private void putState(long tabId, TabLoadState state) {
        statusMap.put(tabId, state);
    }

    TabLoadState getState(long tabId) {
        return statusMap.get(tabId, TabLoadState.NONE);
    }

    boolean isErrorState(long tabId) {
        switch (getState(tabId)) {
            case ERROR_URL:
            case ERROR_NETWORK:
            case ERROR_GENERIC:
                return true;
            default:
                return false;
        }
    }

    void markLoadError(long tabId, int errorCode, boolean isOnline) {
        // Being offline outranks the error code: any code becomes ERROR_NETWORK.
        if (!isOnline) {
            putState(tabId, TabLoadState.ERROR_NETWORK);
            return;
        }

        // Codes that point at the address itself map to ERROR_URL; for example, ERROR_HOST_LOOKUP
        // gives ERROR_URL while ERROR_TIMEOUT gives ERROR_GENERIC.
        switch (errorCode) {
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_BAD_URL:
                putState(tabId, TabLoadState.ERROR_URL);
                break;
            default:
                putState(tabId, TabLoadState.ERROR_GENERIC);
        }
    }

    void markLoadDone(long tabId, String url) {
        if (isErrorState(tabId)) {
            return;
        }
        if (isChromeErrorPage(url)) {
            return;
        }
        putState(tabId, TabLoadState.DONE);
    }

    void markLoading(long tabId) {
        putState(tabId, TabLoadState.LOADING);
    }
}
