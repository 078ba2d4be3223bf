/*
 * Connects a HeaderView to views found under a source view: a search button, a search box, a
 * microphone button, an icon block and a frame border. The constructor fills the target's fields
 * and routes clicks on the first three views to the view's handlers. It keeps those three views so
 * that unbind can later detach their listeners. unbind may run only once; it clears the target's
 * fields and this object's own references.
 */
package jp.co.weltalin.android.yjtop.pacific.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class HeaderView_ViewBinding implements Unbinder {
  private HeaderView target;

  private View viewSearchBtn;

  private View viewSearchBox;

  private View viewSearchBoxMic;

  public HeaderView_ViewBinding(final HeaderView target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method this lookup serves, for use in lookup
    // error messages.
    view = Utils.findRequiredView(source, R.id.fragment_pacific_search_search, "field 'mSearchBtn' and method 'onSearchBtnClick'");
    target.mSearchBtn = Utils.a(view, R.id.fragment_pacific_search_search, "field 'mSearchBtn'", TextView.class);
    viewSearchBtn = view;
    // DebouncingOnClickListener ignores clicks that follow too closely on a previous one, so a
    // quick double tap calls onSearchBtnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_pacific_search_search_box, "field 'mSearchBox' and method 'onSearchBoxClick'");
    target.mSearchBox = Utils.a(view, R.id.fragment_pacific_search_search_box, "field 'mSearchBox'", TextView.class);
    viewSearchBox = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchBoxClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_pacific_search_search_mic, "field 'mSearchBoxMic' and method 'onSearchBoxMicClick'");
    // The microphone is stored as a plain View with no cast, unlike the two TextView fields above.
    target.mSearchBoxMic = view;
    viewSearchBoxMic = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchBoxMicClick();
      }
    });
    // These two views get no listener, so unbind only has to null their fields.
    target.mIconBlock = Utils.findRequiredView(source, R.id.pacific_search_header_icon_block, "field 'mIconBlock'");
    target.mFrameBorder = Utils.findRequiredView(source, R.id.pacific_search_header_frame_border, "field 'mFrameBorder'");
  }

  @Override
  public void unbind() {
    HeaderView target = this.target;
    // Clearing this.target on the first call makes any second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchBtn = null;
    target.mSearchBox = null;
    target.mSearchBoxMic = null;
    target.mIconBlock = null;
    target.mFrameBorder = null;

    // The listeners capture target, so removing them stops the surviving views from keeping the
    // HeaderView reachable.
    viewSearchBtn.setOnClickListener(null);
    viewSearchBtn = null;
    viewSearchBox.setOnClickListener(null);
    viewSearchBox = null;
    viewSearchBoxMic.setOnClickListener(null);
    viewSearchBoxMic = null;
  }
}
