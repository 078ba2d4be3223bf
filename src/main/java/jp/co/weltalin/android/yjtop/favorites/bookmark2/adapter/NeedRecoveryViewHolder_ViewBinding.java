/*
 * Wires NeedRecoveryViewHolder's recover button to onButtonClick and its link to onLinkClick, and
 * holds both views until unbind.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.adapter;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class NeedRecoveryViewHolder_ViewBinding implements Unbinder {
  private NeedRecoveryViewHolder target;

  private View recoverButtonView;

  private View recoverLinkView;

  public NeedRecoveryViewHolder_ViewBinding(final NeedRecoveryViewHolder target, View source) {
    this.target = target;

    View view;
    // Both ids must exist in the layout; a missing one throws here, while the holder is being
    // created.
    view = Utils.findRequiredView(source, R.id.ft_bookmark_recover_btn, "method 'onButtonClick'");
    recoverButtonView = view;
    // Debounced, so rapid repeated taps on the button trigger a single retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ft_bookmark_recover_link, "method 'onLinkClick'");
    recoverLinkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLinkClick();
      }
    });
  }

  @Override
  public void unbind() {
    NeedRecoveryViewHolder target = this.target;
    // target is nulled before anything else, so a repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Detaching the listeners drops the views' references to the holder.
    recoverButtonView.setOnClickListener(null);
    recoverButtonView = null;
    recoverLinkView.setOnClickListener(null);
    recoverLinkView = null;
  }
}
