/*
 * Binding for the push list fragment. It assigns the four state views, the recycler and the
 * refresh layout to the fragment's fields. It also wires the reload button to onClickReload
 * through a debounced listener. unbind clears every field and the button's listener, and may run
 * only once.
 */
package jp.co.weltalin.android.yjtop.push;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import common.BindingUtils;
import common.DebouncedClickListener;
import common.RefreshLayout;

public class PushListFragment_ViewBinding<T extends PushListFragment> implements Unbinder {

    protected T target;

    private View reloadButton;

    public PushListFragment_ViewBinding(final T target, View view) {
        this.target = target;

        // Every lookup is required, so a layout missing any of these ids fails binding instead of
        // leaving a null field.
        target.mListView = BindingUtils.findRequiredView(view, R.id.push_list_list, "field 'mListView'");
        target.mLoadingView = BindingUtils.findRequiredView(view, R.id.push_list_loading, "field 'mLoadingView'");
        target.mEmptyView = BindingUtils.findRequiredView(view, R.id.push_list_empty, "field 'mEmptyView'");
        target.mErrorView = BindingUtils.findRequiredView(view, R.id.push_list_error, "field 'mErrorView'");
        target.mList = BindingUtils.findRequiredViewAsType(view, R.id.push_list_recycler, "field 'mList'", RecyclerView.class);
        target.mSwipeRefreshLayout = BindingUtils.findRequiredViewAsType(view, R.id.push_list_refresh, "field 'mSwipeRefreshLayout'", RefreshLayout.class);

        reloadButton = BindingUtils.findRequiredView(view, R.id.push_list_reload, "method 'onClickReload'");
        // The button is kept in a field only so that unbind can remove this listener later.
        reloadButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickReload();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because target is nulled at the end. PushListFragment.rebindViews
        // nulls its unbinder after unbinding, so it never calls this twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mLoadingView = null;
        target.mEmptyView = null;
        target.mErrorView = null;
        target.mList = null;
        target.mSwipeRefreshLayout = null;

        reloadButton.setOnClickListener(null);
        reloadButton = null;

        this.target = null;
    }
}
