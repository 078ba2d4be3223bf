/*
 * Looks up the nine views that BrowserFragment works with, from the pull-to-refresh layout and
 * toolbars to the web view container, error view and clipboard search view, and stores each in the
 * fragment's field. No click handlers are wired here. unbind sets every field back to null and
 * throws if the binding was already cleared.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.clipboard.ClipboardSearchView;

public class BrowserFragment_ViewBinding implements Unbinder {
    private BrowserFragment target;

    public BrowserFragment_ViewBinding(BrowserFragment target, View source) {
        this.target = target;

        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.browser_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        // The two toolbar containers are kept as plain views with no type check; every other field
        // is cast to its declared type, and a mismatch throws.
        target.mToolbarContainer = Utils.findRequiredView(source, R.id.ll_browser_toolbar, "field 'mToolbarContainer'");
        target.mNavibarContainer = Utils.findRequiredView(source, R.id.waterproof_navibar, "field 'mNavibarContainer'");
        target.mCategoryView = Utils.findRequiredViewAsType(source, R.id.browser_category, "field 'mCategoryView'", CategoryView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.browser_progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.mAppbar = Utils.findRequiredViewAsType(source, R.id.browser_appbar_layout, "field 'mAppbar'", AppBarLayout.class);
        target.mWebViewContainer = Utils.findRequiredViewAsType(source, R.id.fl_browser_container, "field 'mWebViewContainer'", ViewGroup.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.browser_error, "field 'mErrorView'", ErrorView.class);
        target.mClipboardSearchView = Utils.findRequiredViewAsType(source, R.id.clipboard_search, "field 'mClipboardSearchView'", ClipboardSearchView.class);
    }

    @Override
    public void unbind() {
        BrowserFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // The target is dropped before its fields are cleared, so the binding holds no reference
        // to the fragment afterwards.
        this.target = null;

        target.mSwipeRefreshLayout = null;
        target.mToolbarContainer = null;
        target.mNavibarContainer = null;
        target.mCategoryView = null;
        target.mProgressBar = null;
        target.mAppbar = null;
        target.mWebViewContainer = null;
        target.mErrorView = null;
        target.mClipboardSearchView = null;
    }
}
