/*
 * Wires the confirmation dialog's two text fields and two button clicks to views found in an
 * inflated root, and undoes that wiring on unbind. The constructor looks up each required view by
 * resource id, assigns the fields and attaches click listeners that call the fragment's positive
 * or negative handler. unbind clears the fields and listeners so the fragment and its views can be
 * released.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LocationConfirmDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as already cleared.
   */
  private LocationConfirmDialogFragment target;

  /**
   * The button views are kept only so unbind can remove their listeners.
   */
  private View view2131296368;

  private View view2131296367;

  @UiThread
  public LocationConfirmDialogFragment_ViewBinding(final LocationConfirmDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // If the id is missing from the layout this throws, and the quoted description names the
    // member in the error.
    target.mLoginIdView = Utils.findRequiredViewAsType(source, 2131296604, "field 'mLoginIdView'", TextView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, 2131296603, "field 'mTextView'", TextView.class);
    view = Utils.findRequiredView(source, 2131296368, "method 'onPositiveClick'");
    view2131296368 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap does
    // not deliver the result twice.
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
    LocationConfirmDialogFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginIdView = null;
    target.mTextView = null;

    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296367.setOnClickListener(null);
    view2131296367 = null;
  }
}
