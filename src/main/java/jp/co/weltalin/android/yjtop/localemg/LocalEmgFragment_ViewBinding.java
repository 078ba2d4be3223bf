/*
 * Binds LocalEmgFragment to its layout in the Butter Knife manner. The constructor assigns five of
 * the fragment's view fields from source and attaches a click listener to the header container
 * that calls onClickHeaderContainer. a() undoes this once by nulling those fields and detaching
 * the listener; a second call throws.
 */
package jp.co.weltalin.android.yjtop.localemg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.c.b;
import butterknife.c.d;

import jp.co.weltalin.android.yjtop.R;

public class LocalEmgFragment_ViewBinding implements Unbinder {
  private LocalEmgFragment target;

  /**
   * Kept apart from target.mHeaderContainer so that a() can still detach the listener after
   * clearing the fragment's fields.
   */
  private View headerContainerView;

  public LocalEmgFragment_ViewBinding(final LocalEmgFragment target, View source) {
    this.target = target;

    View view;
    target.mRootView = d.a(source, R.id.LocalEmergencyFragment_Root, "field 'mRootView'");
    // This view is both a fragment field and the click source, so it is stored in both places.
    view = d.a(source, R.id.LocalEmergencyFragment_HeaderContainer, "field 'mHeaderContainer' and method 'onClickHeaderContainer'");
    target.mHeaderContainer = view;
    headerContainerView = view;
    view.setOnClickListener(new b() {
      @Override
      public void a(View clicked) {
        target.onClickHeaderContainer();
      }
    });
    // For each of these three fields, d.c receives the class the field expects.
    target.mHeaderIconView = d.c(source, R.id.LocalEmergencyFragment_HeaderIcon, "field 'mHeaderIconView'", ImageView.class);
    target.mHeaderDateView = d.c(source, R.id.LocalEmergencyFragment_HeaderDate, "field 'mHeaderDateView'", TextView.class);
    target.mContentContainer = d.c(source, R.id.LocalEmergencyFragment_ContentContainer, "field 'mContentContainer'", ViewGroup.class);
  }

  @Override
  public void a() {
    LocalEmgFragment target = this.target;
    // A null target means a() has already run; the binder can be used only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mHeaderContainer = null;
    target.mHeaderIconView = null;
    target.mHeaderDateView = null;
    target.mContentContainer = null;

    // The anonymous listener captures target, so detaching it stops clicks from reaching the
    // fragment after unbinding.
    headerContainerView.setOnClickListener(null);
    headerContainerView = null;
  }
}
