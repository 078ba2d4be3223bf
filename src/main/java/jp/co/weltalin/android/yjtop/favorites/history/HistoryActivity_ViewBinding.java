/*
 * Binds HistoryActivity's toolbar and recycler view from a given root view, and sets both fields
 * back to null on unbind.
 */
package jp.co.weltalin.android.yjtop.favorites.history;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.haas.R;

public class HistoryActivity_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the binding as cleared.
     */
    private HistoryActivity target;

    /**
     * Each lookup throws if the view is missing or has another type, and the error message names
     * the field.
     */
    @UiThread
    public HistoryActivity_ViewBinding(HistoryActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // The list id lives in the app's own R, not in the library R imported above
        target.recyclerView = Utils.findRequiredViewAsType(source, jp.co.weltalin.android.yjtop.R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HistoryActivity target = this.target;
        // Calling unbind a second time fails here instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
    }
}
