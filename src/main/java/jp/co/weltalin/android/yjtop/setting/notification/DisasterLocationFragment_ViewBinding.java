package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

/**
 * Binds the location text and the edit button's click; the button has no field on the fragment.
 */
public class DisasterLocationFragment_ViewBinding implements Unbinder {
  private DisasterLocationFragment target;

  private View notificationLocationView;

  public DisasterLocationFragment_ViewBinding(final DisasterLocationFragment target, View source) {
    this.target = target;

    View view;
    target.mLocationView = Utils.findRequiredViewAsType(source, R.id.text_notification_point, "field 'mLocationView'", TextView.class);
    view = Utils.findRequiredView(source,
        R.id.button_edit_notification_location, "method 'onClickNotificationLocation'");
    // Kept only so unbind can remove the listener, which holds the fragment.
    notificationLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickNotificationLocation();
      }
    });
  }

  @Override
  public void unbind() {
    DisasterLocationFragment target = this.target;
    // A second unbind throws rather than passing quietly.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mLocationView = null;

    notificationLocationView.setOnClickListener(null);
    notificationLocationView = null;
  }
}
