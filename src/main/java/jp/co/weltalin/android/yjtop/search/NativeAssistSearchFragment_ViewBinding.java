/*
 * Binds a search fragment's toolbar, header, search field, mic button and candidate list from a
 * root view into the fragment's fields, and sends touches on the list to the fragment's
 * onTouchRecyclerView. The constructor does all of the wiring at once. unbind reverses it and can
 * succeed only once per binding.
 */
package jp.co.weltalin.android.yjtop.search;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import jp.co.weltalin.android.haas.R;

import z1.Utils;

public class NativeAssistSearchFragment_ViewBinding implements Unbinder {
  private NativeAssistSearchFragment target;

  /**
   * Kept so unbind can detach the touch listener after the fragment's own reference has been
   * cleared.
   */
  private View recyclerView;

  @SuppressLint("ClickableViewAccessibility")
  public NativeAssistSearchFragment_ViewBinding(final NativeAssistSearchFragment target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHeaderView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'mHeaderView'", HeaderView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_search, "field 'mEditText'", EditText.class);
    target.mMicButton = Utils.findRequiredView(source, R.id.btn_mic, "field 'mMicButton'");
    view = Utils.findRequiredView(source, R.id.recycler_view_search_candidate, "field 'mRecyclerView' and method 'onTouchRecyclerView'");
    target.mRecyclerView = Utils.castView(view, R.id.recycler_view_search_candidate, "field 'mRecyclerView'", RecyclerView.class);
    recyclerView = view;
    // Returning true from onTouch consumes the event, so the fragment's answer decides whether the
    // list itself still gets the touch.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTouchRecyclerView();
      }
    });
  }

  @Override
  public void unbind() {
    NativeAssistSearchFragment target = this.target;
    // A second unbind finds target already null and throws instead of repeating the cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHeaderView = null;
    target.mEditText = null;
    target.mMicButton = null;
    target.mRecyclerView = null;

    recyclerView.setOnTouchListener(null);
    recyclerView = null;
  }
}
