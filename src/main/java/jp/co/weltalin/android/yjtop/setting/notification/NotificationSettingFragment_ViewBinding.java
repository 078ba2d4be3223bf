/*
 * Connects a NotificationSettingFragment to its layout. The constructor looks up two required
 * views and the appeal button, and wires the button's click to the fragment's handler. unbind
 * undoes both steps and throws if it is called a second time. The button view is kept in a field
 * only so that unbind can detach its listener.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class NotificationSettingFragment_ViewBinding implements Unbinder {
  private NotificationSettingFragment target;

  private View appealButtonView;

  public NotificationSettingFragment_ViewBinding(final NotificationSettingFragment target,
      View source) {
    this.target = target;

    target.mContainerAppeal = Utils.findRequiredView(source, R.id.container_appeal, "field 'mContainerAppeal'");
    target.mLogoutOverlayView = Utils.findRequiredView(source, R.id.logout_overlay, "field 'mLogoutOverlayView'");
    View view;
    view = Utils.findRequiredView(source, R.id.button_notification_setting_appeal, "method 'onClickButtonNotificationSettingAppeal'");
    appealButtonView = view;
    // The Butter Knife DebouncingOnClickListener drops a click that arrives right after a previous
    // one, so a quick double tap runs onClickButtonNotificationSettingAppeal once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickButtonNotificationSettingAppeal();
      }
    });
  }

  @Override
  public void unbind() {
    NotificationSettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerAppeal = null;
    target.mLogoutOverlayView = null;

    // Removing the listener stops the button from holding the anonymous listener, which in turn
    // holds the fragment.
    appealButtonView.setOnClickListener(null);
    appealButtonView = null;
  }
}
