/*
 * Binds the location text and makes the edit button call onLocationClicked, passing the tapped
 * view, through a debouncing listener. The button has no field in the fragment; only this binder
 * holds it, so unbind can remove its listener. unbind also clears locationText and throws on a
 * second call.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class DisasterLocationFragment_ViewBinding implements Unbinder {
  private DisasterLocationFragment target;

  private View notificationLocationView;

  public DisasterLocationFragment_ViewBinding(final DisasterLocationFragment target, View source) {
    this.target = target;

    View view;
    target.locationText = Utils.findRequiredViewAsType(source, R.id.disaster_location_text, "field 'locationText'", TextView.class);
    // The description names only the method because no fragment field receives this button.
    view = Utils.findRequiredView(source,
        R.id.disaster_location_edit_button, "method 'onLocationClicked'");
    notificationLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLocationClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    DisasterLocationFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.locationText = null;

    // The listener holds the fragment, so removing it stops the button from calling back into the
    // fragment after unbind.
    notificationLocationView.setOnClickListener(null);
    notificationLocationView = null;
  }
}
