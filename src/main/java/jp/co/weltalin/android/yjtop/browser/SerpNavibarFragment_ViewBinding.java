/*
 * Binds a SerpNavibarFragment's header root, search box and mic fields to views found by id in a
 * source view. unbind nulls them and throws IllegalStateException if the bindings were already
 * cleared.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.pacific.view.HeaderView;

public class SerpNavibarFragment_ViewBinding implements Unbinder {
  private SerpNavibarFragment target;

  public SerpNavibarFragment_ViewBinding(SerpNavibarFragment target, View source) {
    this.target = target;

    target.mHeaderSearchRoot = binding.ViewFinder.findViewAs(source, R.id.header_search_root, "field 'mHeaderSearchRoot'", HeaderView.class);
    target.mSearchBox = binding.ViewFinder.findViewAs(source, R.id.search_box, "field 'mSearchBox'", TextView.class);
    target.mMic = binding.ViewFinder.findView(source, R.id.mic, "field 'mMic'");
  }

  @Override
  public void unbind() {
    SerpNavibarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the exception above.
    this.target = null;

    target.mHeaderSearchRoot = null;
    target.mSearchBox = null;
    target.mMic = null;
  }
}
