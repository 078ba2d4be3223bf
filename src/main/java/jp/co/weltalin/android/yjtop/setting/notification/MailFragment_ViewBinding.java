/*
 * Binds MailFragment's enable row and interval row, both PushItemView, from enabled_mail and
 * mail_interval. A missing id or wrong type fails at construction. unbind nulls both fields and
 * throws on a repeat call.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class MailFragment_ViewBinding implements Unbinder {
  private MailFragment target;

  public MailFragment_ViewBinding(MailFragment target, View source) {
    this.target = target;

    target.mEnableView = Utils.findRequiredViewAsType(source, R.id.enabled_mail, "field 'mEnableView'", PushItemView.class);
    target.mIntervalView = Utils.findRequiredViewAsType(source, R.id.mail_interval, "field 'mIntervalView'", PushItemView.class);
  }

  @Override
  public void unbind() {
    MailFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mEnableView = null;
    target.mIntervalView = null;
  }
}
