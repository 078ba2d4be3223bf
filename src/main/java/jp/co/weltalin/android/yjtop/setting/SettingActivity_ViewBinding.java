/*
 * Connects a settings activity's toolbar field to a view looked up in a given root view, and later
 * releases that link; the binding holds on to the activity until unbind runs.
 */
package jp.co.weltalin.android.yjtop.setting;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SettingActivity_ViewBinding implements Unbinder {

    private SettingActivity activity;

    public SettingActivity_ViewBinding(SettingActivity activity, View source) {

        this.activity = activity;

        activity.mToolbar = Utils.findRequiredViewAsType(source, 2131296900, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {

        // A second unbind finds the reference already null and throws.
        SettingActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.activity = null;
        activity.mToolbar = null;
    }
}
