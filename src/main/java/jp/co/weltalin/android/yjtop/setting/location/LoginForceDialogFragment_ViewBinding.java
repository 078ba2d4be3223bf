/*
 * Binds LoginForceDialogFragment's image view and its two button clicks to views in an inflated
 * root, and removes them on unbind. The constructor finds each required view by id and attaches
 * click listeners that call the fragment's handlers. unbind then nulls the field and the
 * listeners.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LoginForceDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null on unbind, which also marks the bindings as cleared.
   */
  private LoginForceDialogFragment target;

  /**
   * The button views are retained so their listeners can be detached in unbind.
   */
  private View view2131296368;

  private View view2131296367;

  @UiThread
  public LoginForceDialogFragment_ViewBinding(final LoginForceDialogFragment target, View source) {
    this.target = target;

    View view;
    // This throws if the layout lacks the id, and the quoted text identifies the member in the
    // error.
    target.mImageView = Utils.findRequiredViewAsType(source, 2131296366, "field 'mImageView'", ImageView.class);
    view = Utils.findRequiredView(source, 2131296368, "method 'onPositiveClick'");
    view2131296368 = view;
    // Debouncing discards rapid repeat clicks, so one tap yields at most one callback.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveClick();
      }
    });
    view = Utils.findRequiredView(source, 2131296367, "method 'onNegativeClick'");
    view2131296367 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNegativeClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginForceDialogFragment target = this.target;
    // Unbinding twice throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;

    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296367.setOnClickListener(null);
    view2131296367 = null;
  }
}
