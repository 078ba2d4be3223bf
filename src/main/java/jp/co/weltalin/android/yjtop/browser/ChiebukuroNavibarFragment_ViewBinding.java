/*
 * Binds a ChiebukuroNavibarFragment's header root, search box, mic and camera fields to views
 * found by id in a source view, with no click listeners. unbind nulls those fields and may be
 * called only once.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.pacific.view.HeaderView;

public class ChiebukuroNavibarFragment_ViewBinding implements Unbinder {
  private ChiebukuroNavibarFragment target;

  public ChiebukuroNavibarFragment_ViewBinding(ChiebukuroNavibarFragment target, View source) {
    this.target = target;

    // findViewAs is given the HeaderView class, so the field is filled in one step. No reference
    // is kept here because no listener needs detaching later.
    target.mHeaderSearchRoot = binding.ViewFinder.findViewAs(source, R.id.header_search_root, "field 'mHeaderSearchRoot'", HeaderView.class);
    target.mSearchBox = binding.ViewFinder.findViewAs(source, R.id.search_box, "field 'mSearchBox'", TextView.class);
    target.mMic = binding.ViewFinder.findView(source, R.id.mic, "field 'mMic'");
    target.mCamera = binding.ViewFinder.findView(source, R.id.camera, "field 'mCamera'");
  }

  @Override
  public void unbind() {
    ChiebukuroNavibarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderSearchRoot = null;
    target.mSearchBox = null;
    target.mMic = null;
    target.mCamera = null;
  }
}
