/*
 * Finds four views of a FollowRecommendActivity by id under the source view and assigns them to
 * its toolbar, recycler, progress and text fields; unbind later nulls the same four fields. Each
 * lookup passes ViewFinder the id, a string naming the target field and the class the view is
 * expected to have.
 */
package jp.co.weltalin.android.yjtop.follow;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import jp.co.weltalin.android.haas.R;

import viewbinding.ViewFinder;

public class FollowRecommendActivity_ViewBinding implements Unbinder {
    private FollowRecommendActivity target;

    public FollowRecommendActivity_ViewBinding(FollowRecommendActivity target, View source) {
        this.target = target;

        target.mToolbar = ViewFinder.findViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = ViewFinder.findViewAsType(source, R.id.recommend_clip_list, "field 'mRecyclerView'", RecyclerView.class);
        // Layout ids differ from field names here: the progress bar comes from confirm_view and
        // the text view from text_state_now.
        target.mProgressBar = ViewFinder.findViewAsType(source, R.id.confirm_view, "field 'mProgressBar'", ProgressBar.class);
        target.mTextView = ViewFinder.findViewAsType(source, R.id.text_state_now, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        FollowRecommendActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is dropped before its fields are cleared, so a repeated unbind throws instead
        // of touching the activity again.
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mProgressBar = null;
        target.mTextView = null;
    }
}
