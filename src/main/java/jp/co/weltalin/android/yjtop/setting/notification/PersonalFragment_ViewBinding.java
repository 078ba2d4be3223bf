/*
 * Binds PersonalFragment's mContainer to push_personal_container, cast as a ViewGroup, so any
 * ViewGroup subclass in the layout is accepted. unbind nulls it and throws on a second call.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class PersonalFragment_ViewBinding implements Unbinder {
  private PersonalFragment target;

  public PersonalFragment_ViewBinding(PersonalFragment target, View source) {
    this.target = target;

    target.mContainer = Utils.findRequiredViewAsType(source, R.id.push_personal_container, "field 'mContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    PersonalFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mContainer = null;
  }
}
