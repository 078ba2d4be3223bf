/*
 * Binds the SettingLocationActivity toolbar view from its layout to the activity's mToolbar field,
 * and clears it again in unbind. The constructor must run before unbind, and unbind may run only
 * once.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class SettingLocationActivity_ViewBinding implements Unbinder {
  private SettingLocationActivity target;

  public SettingLocationActivity_ViewBinding(SettingLocationActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.setting_location_toolbar, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SettingLocationActivity target = this.target;
    // Reading and then clearing target first means a second unbind call throws. Without this, it
    // would go on to null out fields of an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
