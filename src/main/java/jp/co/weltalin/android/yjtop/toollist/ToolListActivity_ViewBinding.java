/*
 * Looks up the activity's toolbar and tab bar in the source view and assigns them to its fields,
 * then clears both fields again on unbind.
 */
package jp.co.weltalin.android.yjtop.toollist;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ToolListActivity_ViewBinding implements Unbinder {
    private ToolListActivity target;

    public ToolListActivity_ViewBinding(ToolListActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, 2131296761, "field 'mToolbar'", Toolbar.class);
        target.mTabbar = Utils.findRequiredView(source, 2131297392, "field 'mTabbar'");
    }

    @Override
    public void unbind() {
        ToolListActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be released
        // only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTabbar = null;
    }
}
