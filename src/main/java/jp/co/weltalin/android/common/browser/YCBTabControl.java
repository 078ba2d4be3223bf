/*
 * Keeps a browser activity's tabs in order, plus the index of the shown one (-1 for none). Each
 * new tab gets a fresh web view bound to the shared settings. Removing a tab destroys its view and
 * shifts the index so it stays on a valid tab.
 */
package jp.co.weltalin.android.common.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a {@link YCBBrowserActivity} and which one is shown. Every new tab's WebView takes
 * the browser settings of {@link YCBSettings}.
 */
public class YCBTabControl {

    private final YCBBrowserActivity mActivity;
    private final List<YCBTab> mTabs = new ArrayList<>();
    private int mCurrentIndex = -1;

    YCBTabControl(YCBBrowserActivity activity) {
        mActivity = activity;
    }

    YCBTab createNewTab() {
        WebView webView = new YCBWebView(mActivity);
        // A placeholder client; the activity's createTab replaces it with its own.
        webView.setWebViewClient(new WebViewClient());
        YCBSettings settings = YCBSettings.getInstance();
        // Registers the view's settings with the shared settings, then calls update on the result
        // at once so the new view starts with the current values.
        settings.addObserver(webView.getSettings()).update(settings, null);
        YCBTab tab = new YCBTab(webView);
        mTabs.add(tab);
        return tab;
    }

    void removeTab(YCBTab tab) {
        int index = mTabs.indexOf(tab);
        if (index < 0) {
            return;
        }
        mTabs.remove(index);
        YCBSettings.getInstance().deleteObserver(tab.getWebView().getSettings());
        tab.getWebView().destroy();
        // For example, with tabs A, B, C and index 2: removing C leaves 2 out of range, so it
        // becomes 1. Removing A also moves 2 to 1, which is still C. Removing the only tab gives
        // -1.
        if (mCurrentIndex >= mTabs.size() || index < mCurrentIndex) {
            mCurrentIndex--;
        }
    }

    boolean setCurrentTab(int index) {
        if (index < 0 || index >= mTabs.size()) {
            return false;
        }
        mCurrentIndex = index;
        return true;
    }

    public YCBBrowserActivity getBrowserActivity() {
        return mActivity;
    }

    public int getTabCount() {
        return mTabs.size();
    }

    public YCBTab getTab(int index) {
        return (index < 0 || index >= mTabs.size()) ? null : mTabs.get(index);
    }

    public int getCurrentIndex() {
        return mCurrentIndex;
    }

    public YCBTab getCurrentTab() {
        return getTab(mCurrentIndex);
    }

    public WebView getCurrentWebView() {
        YCBTab tab = getCurrentTab();
        return tab == null ? null : tab.getWebView();
    }

    public WebView getCurrentTopWebView() {
        YCBTab tab = getCurrentTab();
        return tab == null ? null : tab.getTopWindow();
    }
}
