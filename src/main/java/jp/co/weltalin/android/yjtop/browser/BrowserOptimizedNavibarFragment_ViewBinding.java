/*
 * Wires a BrowserOptimizedNavibarFragment to its toolbar, title logo, title text and three
 * right-side controls found under a source view, and sends clicks on those controls to the
 * fragment's handlers. The constructor fills every field and keeps each clickable view in a
 * private field. unbind then nulls the fragment's fields and detaches the listeners through those
 * kept views, and it works only once.
 */
package jp.co.weltalin.android.yjtop.browser;

import binding.ClickListener;
import binding.ViewBindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;

public class BrowserOptimizedNavibarFragment_ViewBinding implements Unbinder {
  private BrowserOptimizedNavibarFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still reach the view to remove its listener
   * after that field is nulled.
   */
  private View rightIcon1View;

  private View rightIcon2View;

  private View rightButtonView;

  public BrowserOptimizedNavibarFragment_ViewBinding(final BrowserOptimizedNavibarFragment target, View source) {
    this.target = target;

    View view;
    target.mToolbar = ViewBindings.findRequiredViewAsType(source, 2131297089, "field 'mToolbar'", Toolbar.class);
    target.mTitleLogo = ViewBindings.findRequiredViewAsType(source, 2131297023, "field 'mTitleLogo'", ImageView.class);
    target.mTitle = ViewBindings.findRequiredViewAsType(source, 2131296646, "field 'mTitle'", TextView.class);
    // The view is looked up once and reused for the typed field, the kept reference and the
    // listener, so all three point to the same object.
    view = ViewBindings.findRequiredView(source, 2131297013, "field 'mRightIcon1' and method 'onRightIcon1Click'");
    target.mRightIcon1 = ViewBindings.castView(view, 2131297013, "field 'mRightIcon1'", ImageView.class);
    rightIcon1View = view;
    // The anonymous listener captures the final target parameter, so the view holds the fragment
    // until unbind sets its listener to null.
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightIcon1Click();
      }
    });
    view = ViewBindings.findRequiredView(source, 2131297014, "field 'mRightIcon2' and method 'onRightIcon2Click'");
    target.mRightIcon2 = ViewBindings.castView(view, 2131297014, "field 'mRightIcon2'", ImageView.class);
    rightIcon2View = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightIcon2Click();
      }
    });
    view = ViewBindings.findRequiredView(source, 2131297011, "field 'mRightButton' and method 'onRightButtonClick'");
    target.mRightButton = ViewBindings.castView(view, 2131297011, "field 'mRightButton'", Button.class);
    rightButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View v) {
        target.onRightButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    BrowserOptimizedNavibarFragment target = this.target;
    // Clearing this.target right after this check makes a second unbind call throw here instead of
    // clearing everything again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitleLogo = null;
    target.mTitle = null;
    target.mRightIcon1 = null;
    target.mRightIcon2 = null;
    target.mRightButton = null;

    rightIcon1View.setOnClickListener(null);
    rightIcon1View = null;
    rightIcon2View.setOnClickListener(null);
    rightIcon2View = null;
    rightButtonView.setOnClickListener(null);
    rightButtonView = null;
  }
}
