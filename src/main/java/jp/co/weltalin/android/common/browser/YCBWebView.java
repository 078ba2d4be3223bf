/*
 * A tab's WebView that keeps the view of its embedded title bar and an enabled flag. Each setter
 * stores its value and then calls updateEmbeddedTitleBar, which shows the bar while enabled and
 * removes it from layout (GONE) otherwise.
 */
package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

/**
 * The WebView of a browser tab. Its embedded title bar is the browser's header shown above the
 * page while enabled.
 */
public class YCBWebView extends WebView {

    private View mEmbeddedTitleBar;
    /**
     * Starts true, so a bar set before any enable or disable call shows at once.
     */
    private boolean mEmbeddedTitleBarEnabled = true;

    public YCBWebView(Context context) {
        super(context);
    }

    void setEmbeddedTitleBar(View titleBar) {
        mEmbeddedTitleBar = titleBar;
        updateEmbeddedTitleBar();
    }

    public void enableEmbeddedTitleBar() {
        mEmbeddedTitleBarEnabled = true;
        updateEmbeddedTitleBar();
    }

    public void disableEmbeddedTitleBar() {
        mEmbeddedTitleBarEnabled = false;
        updateEmbeddedTitleBar();
    }

    public boolean isEmbeddedTitleBarEnabled() {
        return mEmbeddedTitleBarEnabled;
    }

    private void updateEmbeddedTitleBar() {
        if (mEmbeddedTitleBar != null) {
            mEmbeddedTitleBar.setVisibility(mEmbeddedTitleBarEnabled ? View.VISIBLE : View.GONE);
        }
    }
}
