/*
 * Binds BrowserActivity's root content view and its detail-page loading overlay by id, and clears
 * both fields on unbind, which throws if run a second time.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class BrowserActivity_ViewBinding implements Unbinder {
    private BrowserActivity target;

    public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
        this.target = target;
        // android.R.id.content is the platform's container for the activity's content, so this
        // resolves to the parent of whatever layout the activity set.
        target.mRootView = Utils.findRequiredViewAsType(source, android.R.id.content, "field 'mRootView'", ViewGroup.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.webview_loading_detailpage, "field 'mLoadingView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        BrowserActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRootView = null;
        target.mLoadingView = null;
    }
}
