/*
 * Wires a tab promotion balloon's views into the fragment and sends clicks on the balloon and on
 * its close control to separate fragment methods. The close control gets a listener but no field,
 * so the fragment can react to it but cannot reach it.
 */
package jp.co.weltalin.android.yjtop.stream2.promo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;

import z1.DebouncingOnClickListener;
import z1.Utils;

public final class TabPromoBalloonFragment_ViewBinding implements Unbinder {
  private TabPromoBalloonFragment target;

  /**
   * These two views are held only so unbind can remove their click listeners.
   */
  private View balloonView;

  private View balloonCloseView;

  public TabPromoBalloonFragment_ViewBinding(final TabPromoBalloonFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tab_promo_balloon, "field 'balloon' and method 'onBalloonClick'");
    target.balloon = view;
    balloonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBalloonClick();
      }
    });
    target.balloonText = Utils.findRequiredViewAsType(source, R.id.tab_promo_text, "field 'balloonText'", TextView.class);
    target.balloonArrow = Utils.findRequiredViewAsType(source, R.id.tab_promo_arrow, "field 'balloonArrow'", ImageView.class);
    target.balloonBody = Utils.findRequiredView(source, R.id.tab_promo_body, "field 'balloonBody'");
    view = Utils.findRequiredView(source, R.id.tab_promo_close, "method 'onBalloonCloseClick'");
    balloonCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBalloonCloseClick();
      }
    });
  }

  @Override
  public void unbind() {
    TabPromoBalloonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call throw, so cleanup runs at most
    // once.
    this.target = null;

    target.balloon = null;
    target.balloonText = null;
    target.balloonArrow = null;
    target.balloonBody = null;

    // Listeners are removed so the views no longer call into a fragment whose fields are now null.
    balloonView.setOnClickListener(null);
    balloonView = null;
    balloonCloseView.setOnClickListener(null);
    balloonCloseView = null;
  }
}
