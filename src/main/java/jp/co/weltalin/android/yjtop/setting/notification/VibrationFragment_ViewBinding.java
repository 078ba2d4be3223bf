/*
 * Ties VibrationFragment's pushItemView field to its layout row and releases it in unbind. unbind
 * accepts only one call after construction.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

/**
 * Binds the vibration row; throws if push_item_view is missing or is not a PushItemView.
 */
public class VibrationFragment_ViewBinding implements Unbinder {
  private VibrationFragment target;

  public VibrationFragment_ViewBinding(VibrationFragment target, View source) {
    this.target = target;

    target.pushItemView = Utils.findRequiredViewAsType(source, R.id.push_item_view, "field 'pushItemView'", PushItemView.class);
  }

  @Override
  public void unbind() {
    VibrationFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // After this reset, a repeat unbind fails the guard above instead of silently doing nothing.
    this.target = null;

    target.pushItemView = null;
  }
}
