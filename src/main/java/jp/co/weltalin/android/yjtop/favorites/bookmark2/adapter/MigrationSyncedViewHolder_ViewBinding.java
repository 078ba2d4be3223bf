/*
 * Binds MigrationSyncedViewHolder to its views: it fills the error-line field and routes the help
 * and close buttons to the holder's click methods. It keeps both views so that unbind can detach
 * them.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class MigrationSyncedViewHolder_ViewBinding implements Unbinder {
  private MigrationSyncedViewHolder target;

  private View helpView;

  private View closeView;

  public MigrationSyncedViewHolder_ViewBinding(final MigrationSyncedViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequired calls throw when the id is missing from the inflated layout, naming the field
    // or method in the message.
    target.mErrorText = Utils.findRequiredViewAsType(source, R.id.ft_bookmark_synced_error_text, "field 'mErrorText'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ft_bookmark_synced_help, "method 'onClickHelp'");
    helpView = view;
    // The debouncing listener suppresses rapid repeated taps, so a quick double tap reaches
    // onClickHelp once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHelp();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_bookmark_close, "method 'onClickClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    MigrationSyncedViewHolder target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorText = null;

    // Removing the click listeners drops the views' references back to the holder.
    helpView.setOnClickListener(null);
    helpView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
