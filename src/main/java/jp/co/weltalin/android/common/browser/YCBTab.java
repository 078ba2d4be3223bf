package jp.co.weltalin.android.common.browser;

import android.webkit.WebView;

/**
 * One browser tab: its WebView and the title and URL last shown in the tab picker.
 */
public class YCBTab {

    private final WebView mMainView;
    private String mTitle;
    private String mUrl;

    YCBTab(WebView mainView) {
        mMainView = mainView;
    }

    public WebView getWebView() {
        return mMainView;
    }

    /**
     * @return the view the user sees in this tab (tabs here have no sub windows)
     */
    public WebView getTopWindow() {
        return mMainView;
    }

    /**
     * Takes the current title and URL of the page for the tab picker.
     */
    public void populatePickerData() {
        mUrl = mMainView.getUrl();
        String title = mMainView.getTitle();
        mTitle = (title == null || title.isEmpty()) ? mUrl : title;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUrl() {
        return mUrl;
    }
}
