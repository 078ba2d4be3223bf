/*
 * Connects SettingFortuneActivity's toolbar field to the view with id toolbar in the given root.
 * unbind sets that field back to null. A second unbind call throws.
 */
package jp.co.weltalin.android.yjtop.setting.fortune;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

/**
 * Binds the toolbar; the lookup throws if toolbar is missing or is not a Toolbar.
 */
public class SettingFortuneActivity_ViewBinding implements Unbinder {
  private SettingFortuneActivity target;

  public SettingFortuneActivity_ViewBinding(SettingFortuneActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SettingFortuneActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first means any later unbind hits the guard above.
    this.target = null;

    target.toolbar = null;
  }
}
