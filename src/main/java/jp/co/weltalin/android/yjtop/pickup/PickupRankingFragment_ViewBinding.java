/*
 * Binds the fragment's box field to the view with id box inside the given root, and clears the
 * field again on unbind.
 */
package jp.co.weltalin.android.yjtop.pickup;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import viewbinding.ViewFinder;

public final class PickupRankingFragment_ViewBinding implements Unbinder {
    private PickupRankingFragment target;

    public PickupRankingFragment_ViewBinding(PickupRankingFragment target, View source) {
        this.target = target;

        target.box = ViewFinder.findRequiredViewAsType(source, R.id.box, "field 'box'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        PickupRankingFragment target = this.target;
        // Because target is cleared on the next line, a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.box = null;
    }
}
