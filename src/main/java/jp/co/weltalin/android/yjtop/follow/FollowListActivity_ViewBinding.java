/*
 * Looks up the toolbar, list and empty-text views of a FollowListActivity under a given root view
 * and stores them in the activity's fields, then nulls those fields in unbind so the activity
 * stops holding its views.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.co.weltalin.android.haas.R;

import viewbinding.ViewFinder;

public class FollowListActivity_ViewBinding implements Unbinder {
    private FollowListActivity target;

    public FollowListActivity_ViewBinding(FollowListActivity target, View source) {
        this.target = target;

        target.mToolbar = ViewFinder.findViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mListView = ViewFinder.findViewAsType(source, R.id.follow_clip_list, "field 'mListView'", ListView.class);
        target.mEmptyView = ViewFinder.findViewAsType(source, R.id.follow_clip_list_empty, "field 'mEmptyView'", TextView.class);
    }

    @Override
    public void unbind() {
        FollowListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first makes any second unbind hit the null check and throw, so
        // one instance can be unbound only once.
        this.target = null;

        target.mToolbar = null;
        target.mListView = null;
        target.mEmptyView = null;
    }
}
