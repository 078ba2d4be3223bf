package jp.co.weltalin.android.common.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Base of the common browser screens: tabs of WebViews under the settings of
 * {@link YCBSettings}, opening the intent's URL (or the home page) in the first tab.
 * A subclass may give the screen's layout (setWebContentView: it holds the page frame
 * {@code ycb_content} and the progress bar {@code ycb_header_progress}), a header
 * ({@link YCBHeader}, setHeaderRes) and a window list (setWindowListView), and takes the pages'
 * events, the options menu's items and the back key through the protected hooks below.
 */
public class YCBBrowserActivity extends Activity {

    protected YCBSettings mSettings;
    /** The options menu once made. */
    protected Menu mMenu;

    private YCBTabControl mTabControl;
    private FrameLayout mContentView;
    private boolean mShouldShowErrorConsole;
    private int mWebContentRes;
    private int mHeaderRes;
    private int mHeaderEditRes;
    private int mFindRes;
    private YCBHeader mHeader;
    private Class<? extends YCBWindowListView> mWindowListClass = YCBWindowListView.class;
    private YCBWindowListView mWindowListView;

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
        mSettings = YCBSettings.getInstance();
        if (mWebContentRes != 0) {
            setContentView(mWebContentRes);
            mContentView = (FrameLayout) findViewById(R.id.ycb_content);
        } else {
            mContentView = new FrameLayout(this);
            setContentView(mContentView);
        }
        if (mHeaderRes != 0) {
            mHeader = new YCBHeader(this, mHeaderRes, 0);
        }
        mTabControl = new YCBTabControl(this);
        YCBSettings.getInstance().setTabControl(mTabControl);
        if (mWebContentRes != 0) {
            // the subclass opens its windows (loadUrl)
            return;
        }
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

    /** The screen's layout; called before onCreate. */
    protected void setWebContentView(int layoutRes) {
        mWebContentRes = layoutRes;
    }

    /** The header's layout ({@link YCBHeader}); called before onCreate. */
    protected void setHeaderRes(int layoutRes) {
        mHeaderRes = layoutRes;
    }

    /** The layout of the header's address editing; called before onCreate. */
    protected void setHeaderEditRes(int layoutRes) {
        mHeaderEditRes = layoutRes;
    }

    /** The layout of the find-in-page bar; called before onCreate. */
    protected void setFindRes(int layoutRes) {
        mFindRes = layoutRes;
    }

    /** The view that showWindowList shows; made with its (YCBBrowserActivity) constructor. */
    protected void setWindowListView(Class<? extends YCBWindowListView> cls) {
        mWindowListClass = cls;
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
        YCBTab tab = createTab();
        int index = mTabControl.getTabCount() - 1;
        onOpenedTab(index, url);
        switchToWindow(index);
        loadInto(tab.getWebView(), url);
        onWindowCountChange(getWindowCount());
    }

    public void openWindowToHomePage() {
        openWindow(YCBSettings.getInstance().getHomePage());
    }

    /**
     * Opens url in a new tab (a link that asks for one); a shown tab made for the link itself
     * (nothing loaded yet, as a link the screen was started with) is that new tab.
     */
    protected void handleNewTab(String url) {
        WebView webView = getCurrentWebView();
        if (webView != null && webView.getUrl() == null) {
            loadInto(webView, url);
        } else {
            openWindow(url);
        }
    }

    /**
     * Loads url in the tab at index, making the tabs up to it; shows that tab unless background
     * (before the load, so a link that opens another tab leaves that tab shown).
     */
    protected void loadUrl(int index, String url, boolean background) {
        while (mTabControl.getTabCount() <= index) {
            createTab();
        }
        if (!background) {
            switchToWindow(index);
        }
        loadInto(mTabControl.getTab(index).getWebView(), url);
    }

    /** Loads url in the shown tab. */
    protected void loadCurrentTab(String url) {
        WebView webView = getCurrentWebView();
        if (webView != null) {
            loadInto(webView, url);
        }
    }

    private void loadInto(WebView webView, String url) {
        if (url != null && onPreLoadUrl(url)) {
            webView.loadUrl(url);
        }
    }

    private YCBTab createTab() {
        YCBTab tab = mTabControl.createNewTab();
        WebView webView = tab.getWebView();
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                onDownloadStartNoStream(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
        registerForContextMenu(webView);
        return tab;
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
        if (mHeader != null) {
            ((YCBWebView) webView).setEmbeddedTitleBar(mHeader);
            setTitleBar((YCBWebView) webView, mHeader);
        }
        setUrlTitle(webView.getUrl(), webView.getTitle());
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

    /** Closes the tab at index; the tab hooks hear of it. */
    public void closeWindow(int index) {
        YCBTab tab = mTabControl.getTab(index);
        if (tab != null) {
            closeTab(tab);
            onClosedTab(index);
            onWindowCountChange(getWindowCount());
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

    public int getWindowCount() {
        return mTabControl.getTabCount();
    }

    protected int getCurrentTabIndex() {
        return mTabControl.getCurrentIndex();
    }

    protected WebView getCurrentWebView() {
        return mTabControl.getCurrentWebView();
    }

    protected String getCurrentUrl() {
        WebView webView = getCurrentWebView();
        return webView == null ? null : webView.getUrl();
    }

    protected String getCurrentTitle() {
        WebView webView = getCurrentWebView();
        return webView == null ? null : webView.getTitle();
    }

    protected String getTopWindowUrl() {
        WebView webView = getTopWindow();
        return webView == null ? null : webView.getUrl();
    }

    /** Shows or hides the header. */
    protected void setFakeTitleBarVisibility(int visibility) {
        if (mHeader != null) {
            mHeader.setVisibility(visibility);
        }
    }

    /** Places the header for the shown tab's web view; by default nothing more. */
    protected void setTitleBar(YCBWebView webView, YCBHeader header) {
    }

    /** Shows url and title in the header. */
    protected void setUrlTitle(String url, String title) {
        if (mHeader != null) {
            mHeader.setUrlString(url);
            mHeader.setTitleString(title);
        }
    }

    /** Shows the window list over the page. */
    protected void showWindowList() {
        if (mWindowListView != null) {
            return;
        }
        for (int i = 0; i < mTabControl.getTabCount(); i++) {
            mTabControl.getTab(i).populatePickerData();
        }
        try {
            mWindowListView = mWindowListClass.getConstructor(YCBBrowserActivity.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        mContentView.setVisibility(View.GONE);
        parent.addView(mWindowListView, parent.indexOfChild(mContentView),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Takes the window list away; with showSelectedWindow the chosen tab is shown again. */
    protected void removeWindowListView(boolean showSelectedWindow) {
        if (mWindowListView != null) {
            ((ViewGroup) mWindowListView.getParent()).removeView(mWindowListView);
            mWindowListView = null;
        }
        mContentView.setVisibility(View.VISIBLE);
        if (showSelectedWindow && getCurrentTabIndex() >= 0) {
            switchToWindow(getCurrentTabIndex());
        }
    }

    /** The window list shown over the page, or null. */
    public YCBWindowListView getWindowListView() {
        return mWindowListView;
    }

    @Override
    public void onBackPressed() {
        WebView webView = getTopWindow();
        if (mWindowListView != null) {
            removeWindowListView(true);
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            onWindowQuitByBackKey();
        }
    }

    /** The back key with no page to go back to. */
    protected void onWindowQuitByBackKey() {
        finish();
    }

    /** The header's home button: the home page in the shown tab. */
    void performHomeClick() {
        loadCurrentTab(mSettings.getHomePage());
    }

    void performSearchClick() {
        onSearchClick();
    }

    protected void onSearchClick() {
        onSearchRequested();
    }

    /** The header's address was tapped. */
    protected void performEditUrl() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        return onCreateOptionsMenuInner(menu);
    }

    public boolean onCreateOptionsMenuInner(Menu menu) {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        WebView webView = getTopWindow();
        if (id == R.id.menu_browser_home) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            }
            return true;
        } else if (id == R.id.menu_browser_forward) {
            if (webView != null && webView.canGoForward()) {
                webView.goForward();
            }
            return true;
        } else if (id == R.id.menu_browser_bookmarks) {
            return onMenuBookmarks(item);
        } else if (id == R.id.menu_browser_history) {
            return onMenuHistory(item);
        } else if (id == R.id.menu_browser_settings) {
            return onMenuPreference(item);
        } else if (id == R.id.menu_browser_add_bookmark) {
            if (webView != null) {
                onAddBookmark(webView.getTitle(), webView.getUrl(), webView.getFavicon());
            }
            return true;
        } else if (id == R.id.menu_browser_window_list) {
            showWindowList();
            return true;
        } else if (id == R.id.menu_browser_share) {
            return onMenuShare(item);
        }
        return super.onMenuItemSelected(featureId, item);
    }

    protected boolean onMenuBookmarks(MenuItem item) {
        return false;
    }

    protected boolean onMenuHistory(MenuItem item) {
        return false;
    }

    protected boolean onMenuPreference(MenuItem item) {
        return false;
    }

    /** Shares the shown page's address. */
    protected boolean onMenuShare(MenuItem item) {
        String url = getCurrentUrl();
        if (url == null) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
                .putExtra(Intent.EXTRA_SUBJECT, getCurrentTitle());
        startActivity(Intent.createChooser(send, null));
        return true;
    }

    /** Closes the shown tab; the screen when it was the last one. */
    protected boolean onMenuClose(MenuItem item) {
        int index = getCurrentTabIndex();
        if (getWindowCount() <= 1) {
            finish();
        } else if (index >= 0) {
            closeWindow(index);
        }
        return true;
    }

    /** The page's "add bookmark" (as the window list asks it: title first). */
    protected void onAddBookmark(String title, String url, Bitmap favicon) {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            if (result != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                onCreateContextMenuImage(menu, v, menuInfo, result.getExtra());
                return;
            } else if (result != null && result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                onCreateContextMenuImageAnchor(menu, v, menuInfo, result.getExtra());
                return;
            }
        }
        onCreateContextMenuInner(menu, v, menuInfo);
    }

    public void onCreateContextMenuInner(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /** A long press on a linked image. */
    protected void onCreateContextMenuImageAnchor(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, String imgurl) {
        onCreateContextMenuInner(menu, v, menuInfo);
    }

    /** A long press on an image. */
    protected void onCreateContextMenuImage(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, String imgurl) {
        onCreateContextMenuInner(menu, v, menuInfo);
    }

    /** A tab was opened at window with url. */
    protected boolean onOpenedTab(int window, String url) {
        return false;
    }

    /** The tab at window was closed. */
    protected boolean onClosedTab(int window) {
        return false;
    }

    protected void onWindowCountChange(int windowCount) {
    }

    /** @return false to keep url from loading */
    protected boolean onPreLoadUrl(String url) {
        return true;
    }

    protected boolean shouldOverrideUrlLoading(WebView view, String url, boolean handled) {
        return handled;
    }

    protected boolean onPageStarted(WebView view, String url, Bitmap favicon) {
        if (view == getCurrentWebView()) {
            setUrlTitle(url, null);
        }
        return false;
    }

    protected boolean onPageFinished(WebView view, String url) {
        if (view == getCurrentWebView()) {
            setUrlTitle(url, view.getTitle());
            if (mHeader != null) {
                mHeader.setProgress(100);
            }
        }
        return false;
    }

    /** @return whether the visit is handled (kept) */
    protected boolean doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        return false;
    }

    protected boolean onReceivedTitle(WebView view, String title) {
        if (view == getCurrentWebView()) {
            setUrlTitle(view.getUrl(), title);
        }
        return false;
    }

    protected boolean onReceivedIcon(WebView view, Bitmap icon) {
        if (view == getCurrentWebView() && mHeader != null) {
            mHeader.setFavicon(icon);
        }
        return false;
    }

    protected boolean onReceivedTouchIconUrl(WebView view, String url, boolean precomposed, boolean handled) {
        return handled;
    }

    /** A download the page offered. */
    protected void onDownloadStartNoStream(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }

    /** The dialog shown when a page cannot be reached. */
    protected Dialog getNetWorkDialog() {
        return null;
    }

    /** Percent-encodes the characters a URL path may not hold as they are. */
    protected static String encodePath(String path) {
        StringBuilder sb = new StringBuilder();
        for (byte b : path.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(String.format("%02X", c));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return YCBBrowserActivity.this.shouldOverrideUrlLoading(view, url, false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            YCBBrowserActivity.this.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            YCBBrowserActivity.this.onPageFinished(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            YCBBrowserActivity.this.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && view == getCurrentWebView() && !isFinishing()) {
                Dialog dialog = getNetWorkDialog();
                if (dialog != null) {
                    dialog.show();
                }
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view == getCurrentWebView() && mHeader != null) {
                mHeader.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            YCBBrowserActivity.this.onReceivedTitle(view, title);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            YCBBrowserActivity.this.onReceivedIcon(view, icon);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            YCBBrowserActivity.this.onReceivedTouchIconUrl(view, url, precomposed, false);
        }
    }
}
