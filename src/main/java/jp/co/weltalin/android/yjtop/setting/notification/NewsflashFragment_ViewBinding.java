/*
 * Ties NewsflashFragment's single PushItemView field to the newsflash_flag row. unbind sets it
 * back to null and throws if the bindings were already cleared. The class is final, so it cannot
 * be subclassed.
 */
package jp.co.weltalin.android.yjtop.setting.notification;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public final class NewsflashFragment_ViewBinding implements Unbinder {
  private NewsflashFragment target;

  public NewsflashFragment_ViewBinding(NewsflashFragment target, View source) {
    this.target = target;

    target.newsflashView = Utils.findRequiredViewAsType(source, R.id.newsflash_flag, "field 'newsflashView'", PushItemView.class);
  }

  @Override
  public void unbind() {
    NewsflashFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.newsflashView = null;
  }
}
