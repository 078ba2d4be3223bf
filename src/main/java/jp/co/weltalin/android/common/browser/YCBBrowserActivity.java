package jp.co.weltalin.android.common.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Base of the common browser screens: tabs of WebViews under the settings of
 * {@link YCBSettings}, opening the intent's URL (or the home page) in the first tab.
 */
public class YCBBrowserActivity extends Activity {

    private YCBTabControl mTabControl;
    private FrameLayout mContentView;
    private boolean mShouldShowErrorConsole;

    /**
     * Opens url in the browser activity cls.
     */
    public static void start(Activity activity, Class<?> cls, String url) {
        Intent intent = new Intent(activity, cls);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContentView = new FrameLayout(this);
        setContentView(mContentView);
        mTabControl = new YCBTabControl(this);
        YCBSettings.getInstance().setTabControl(mTabControl);
        Uri data = getIntent().getData();
        if (data != null) {
            openWindow(data.toString());
        } else {
            openWindowToHomePage();
        }
    }

    @Override
    protected void onDestroy() {
        while (mTabControl.getTabCount() > 0) {
            mTabControl.removeTab(mTabControl.getTab(0));
        }
        YCBSettings.getInstance().setTabControl(null);
        super.onDestroy();
    }

    public YCBTabControl getTabControl() {
        return mTabControl;
    }

    public void setShouldShowErrorConsole(boolean show) {
        mShouldShowErrorConsole = show;
    }

    public boolean shouldShowErrorConsole() {
        return mShouldShowErrorConsole;
    }

    /**
     * Opens url in a new tab and shows it.
     */
    public void openWindow(String url) {
        YCBTab tab = mTabControl.createNewTab();
        switchToWindow(mTabControl.getTabCount() - 1);
        tab.getWebView().loadUrl(url);
    }

    public void openWindowToHomePage() {
        openWindow(YCBSettings.getInstance().getHomePage());
    }

    /**
     * @return false when there is no tab at index
     */
    public boolean switchToWindow(int index) {
        if (!mTabControl.setCurrentTab(index)) {
            return false;
        }
        mContentView.removeAllViews();
        WebView webView = mTabControl.getCurrentWebView();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        mContentView.addView(webView);
        return true;
    }

    public void closeTab(YCBTab tab) {
        boolean current = tab == mTabControl.getCurrentTab();
        mTabControl.removeTab(tab);
        if (current) {
            mContentView.removeAllViews();
            if (mTabControl.getTabCount() > 0) {
                switchToWindow(Math.max(0, mTabControl.getCurrentIndex()));
            }
        }
    }

    public WebView getTopWindow() {
        return mTabControl.getCurrentTopWebView();
    }

    public void stopLoading() {
        WebView webView = getTopWindow();
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
