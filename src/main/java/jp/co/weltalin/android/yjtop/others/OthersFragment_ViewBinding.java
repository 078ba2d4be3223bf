/*
 * Assigns the required RecyclerView from the source view to an OthersFragment and clears it again
 * on unbind. The target reference is dropped on the first unbind, so a repeated call throws
 * IllegalStateException rather than silently doing nothing.
 */
package jp.co.weltalin.android.yjtop.others;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import viewbinding.ViewFinder;

public class OthersFragment_ViewBinding implements Unbinder {
    private OthersFragment target;

    public OthersFragment_ViewBinding(OthersFragment target, View source) {
        this.target = target;

        target.mRecyclerView = ViewFinder.findRequiredViewAsType(source, R.id.others_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        OthersFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
