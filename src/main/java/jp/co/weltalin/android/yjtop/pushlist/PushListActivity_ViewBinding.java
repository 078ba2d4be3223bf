/*
 * Fills the activity's toolbar and tab bar fields from a root view and nulls them on unbind.
 * Butter Knife's Utils throws if either id is missing, naming the field in the message.
 */
package jp.co.weltalin.android.yjtop.pushlist;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import butterknife.internal.Utils;

public final class PushListActivity_ViewBinding implements Unbinder {

    private PushListActivity target;

    public PushListActivity_ViewBinding(PushListActivity target, View source) {

        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        // Looked up as a plain View, so no type check is made.
        target.tabbar = Utils.findRequiredView(source, R.id.tab_bar, "field 'tabbar'");
    }

    @Override
    public void unbind() {

        PushListActivity target = this.target;

        // target is nulled right after this check, so a second unbind call throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.toolbar = null;
        target.tabbar = null;
    }
}
