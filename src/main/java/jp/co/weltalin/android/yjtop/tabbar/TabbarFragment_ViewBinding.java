/*
 * ButterKnife binding for the tab bar fragment. It finds the root view, then the item, icon and
 * background views for each of the four tabs (home, tools, notice, others), plus three badges, and
 * assigns them to the fragment's fields. Each tab item also gets a debouncing click listener that
 * calls the matching handler on the fragment with the tapped view. unbind nulls all those fields,
 * then detaches the four click listeners, and may be called only once.
 */
package jp.co.weltalin.android.yjtop.tabbar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.weltalin.android.yjtop.R;

public class TabbarFragment_ViewBinding implements Unbinder {
  private TabbarFragment target;

  /**
   * These are the binding's own references to the four clickable items, kept so that unbind can
   * remove their listeners after the target's fields have been cleared.
   */
  private View homeClickView;
  private View toolClickView;
  private View noticeClickView;
  private View othersClickView;

  public TabbarFragment_ViewBinding(final TabbarFragment target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.tabbar_layout, "field 'mRootView'");
    View view;
    // A single lookup serves both the field and the click handler: the same view is stored in the
    // target, kept for unbinding, and given the listener.
    view = Utils.findRequiredView(source, R.id.tabbar_home_item, "field 'mHomeView' and method 'onHomeClick'");
    target.mHomeView = view;
    homeClickView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // onHomeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHomeClick(p0);
      }
    });
    target.mHomeIcon = Utils.findRequiredViewAsType(source, R.id.tabbar_home_icon, "field 'mHomeIcon'", RadioButton.class);
    target.mHomeBackground = Utils.findRequiredView(source, R.id.tabbar_home_background, "field 'mHomeBackground'");
    view = Utils.findRequiredView(source, R.id.tabbar_tool_item, "field 'mToolView' and method 'onToolListClick'");
    target.mToolView = view;
    toolClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolListClick(p0);
      }
    });
    target.mToolIcon = Utils.findRequiredViewAsType(source, R.id.tabbar_tools_icon, "field 'mToolIcon'", RadioButton.class);
    target.mToolBackground = Utils.findRequiredView(source, R.id.tabbar_tool_background, "field 'mToolBackground'");
    view = Utils.findRequiredView(source, R.id.tabbar_push_item, "field 'mNoticeView' and method 'onPushListClick'");
    target.mNoticeView = view;
    noticeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPushListClick(p0);
      }
    });
    target.mPushIcon = Utils.findRequiredViewAsType(source, R.id.tabbar_notice_icon, "field 'mPushIcon'", RadioButton.class);
    target.mPushBackground = Utils.findRequiredView(source, R.id.tabbar_notice_background, "field 'mPushBackground'");
    view = Utils.findRequiredView(source, R.id.tabbar_others_item, "field 'mOthersView' and method 'onOthersClick'");
    target.mOthersView = view;
    othersClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOthersClick(p0);
      }
    });
    target.mOtherIcon = Utils.findRequiredViewAsType(source, R.id.tabbar_others_icon, "field 'mOtherIcon'", RadioButton.class);
    target.mOthersBackground = Utils.findRequiredView(source, R.id.tabbar_others_background, "field 'mOthersBackground'");
    // The badges have no click handler; they are only exposed to the fragment.
    target.mToolBadge = Utils.findRequiredViewAsType(source, R.id.tabbar_tool_badge, "field 'mToolBadge'", ImageView.class);
    target.mNoticeBadge = Utils.findRequiredViewAsType(source, R.id.tabbar_notice_badge, "field 'mNoticeBadge'", ImageView.class);
    target.mOthersBadge = Utils.findRequiredViewAsType(source, R.id.tabbar_others_badge, "field 'mOthersBadge'", ImageView.class);
  }

  @Override
  public void unbind() {
    TabbarFragment target = this.target;
    // A null target means this binding was already unbound, so a second call fails here before any
    // listener is touched.
    if(target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mHomeView = null;
    target.mHomeIcon = null;
    target.mHomeBackground = null;
    target.mToolView = null;
    target.mToolIcon = null;
    target.mToolBackground = null;
    target.mNoticeView = null;
    target.mPushIcon = null;
    target.mPushBackground = null;
    target.mOthersView = null;
    target.mOtherIcon = null;
    target.mOthersBackground = null;
    target.mToolBadge = null;
    target.mNoticeBadge = null;
    target.mOthersBadge = null;

    // The anonymous listeners capture the fragment. Removing them means the views no longer
    // reference it, and the stored view references are then dropped as well.
    homeClickView.setOnClickListener(null);
    homeClickView = null;
    toolClickView.setOnClickListener(null);
    toolClickView = null;
    noticeClickView.setOnClickListener(null);
    noticeClickView = null;
    othersClickView.setOnClickListener(null);
    othersClickView = null;
  }
}
