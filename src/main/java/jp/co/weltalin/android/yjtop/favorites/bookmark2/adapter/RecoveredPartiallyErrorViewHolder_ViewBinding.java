/*
 * Connects the close button of RecoveredPartiallyErrorViewHolder to onClickClose, keeping the view
 * so that unbind can undo it.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class RecoveredPartiallyErrorViewHolder_ViewBinding implements Unbinder {
  private RecoveredPartiallyErrorViewHolder target;

  private View closeView;

  public RecoveredPartiallyErrorViewHolder_ViewBinding(
      final RecoveredPartiallyErrorViewHolder target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks this id, putting the method name in the message.
    view = Utils.findRequiredView(source, R.id.recovered_partially_error_close, "method 'onClickClose'");
    closeView = view;
    // Debounced, so rapid repeated taps reach onClickClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    RecoveredPartiallyErrorViewHolder target = this.target;
    // Nulling target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the listener drops the button's reference to the holder.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
