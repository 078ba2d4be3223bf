/*
 * Binds OtherFragment's four PushItemView rows from the given root. Field and id names differ for
 * mSportsMainView, which reads notify_wbc, so check the id when moving that row in the layout.
 * Every lookup throws if its view is missing or is not a PushItemView. unbind nulls all four
 * fields and accepts only one call.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class OtherFragment_ViewBinding implements Unbinder {
  private OtherFragment target;

  public OtherFragment_ViewBinding(OtherFragment target, View source) {
    this.target = target;

    target.mSportsMainView = Utils.findRequiredViewAsType(source, R.id.notify_wbc, "field 'mSportsMainView'", PushItemView.class);
    target.mBaseballView = Utils.findRequiredViewAsType(source, R.id.notify_baseball, "field 'mBaseballView'", PushItemView.class);
    target.mSoccerView = Utils.findRequiredViewAsType(source, R.id.notify_soccer, "field 'mSoccerView'", PushItemView.class);
    target.mRecommendView = Utils.findRequiredViewAsType(source, R.id.notify_recommend, "field 'mRecommendView'", PushItemView.class);
  }

  @Override
  public void unbind() {
    OtherFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mSportsMainView = null;
    target.mBaseballView = null;
    target.mSoccerView = null;
    target.mRecommendView = null;
  }
}
