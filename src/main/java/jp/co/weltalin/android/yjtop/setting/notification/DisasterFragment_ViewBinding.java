/*
 * Binds DisasterFragment's three PushItemView rows from the given root: push_disaster,
 * push_local_government and push_bohan. Each lookup throws if its id is missing or has the wrong
 * type, so all three must exist in the layout. unbind nulls all three fields and accepts only one
 * call.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class DisasterFragment_ViewBinding implements Unbinder {
  private DisasterFragment target;

  public DisasterFragment_ViewBinding(DisasterFragment target, View source) {
    this.target = target;

    target.mDisasterView = Utils.findRequiredViewAsType(source, R.id.push_disaster, "field 'mDisasterView'", PushItemView.class);
    target.mLocalGovernmentView = Utils.findRequiredViewAsType(source, R.id.push_local_government, "field 'mLocalGovernmentView'", PushItemView.class);
    target.mBohanView = Utils.findRequiredViewAsType(source, R.id.push_bohan, "field 'mBohanView'", PushItemView.class);
  }

  @Override
  public void unbind() {
    DisasterFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mDisasterView = null;
    target.mLocalGovernmentView = null;
    target.mBohanView = null;
  }
}
