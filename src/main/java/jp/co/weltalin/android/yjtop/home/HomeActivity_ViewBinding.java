/*
 * Connects a HomeActivity to its layout: the constructor looks up fourteen views by resource id
 * under a given root view and stores each in a field of the activity, and unbind later clears them
 * all. The binding holds the activity in its own field from construction until unbind, so unbind
 * can succeed only once per binding.
 */
package jp.co.weltalin.android.yjtop.home;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import jp.co.weltalin.android.haas.R;
import jp.co.weltalin.android.yjtop.common.ui.AlwaysControllableViewPager;
import jp.co.weltalin.android.yjtop.common.ui.SlidingTabLayout;
import jp.co.weltalin.android.yjtop.home.view.BottomTabPromoBalloonView;
import jp.co.weltalin.android.yjtop.home.view.HeaderView;
import jp.co.weltalin.android.yjtop.home.view.HomeSwipeRefreshLayout;

public class HomeActivity_ViewBinding implements Unbinder {

    /**
     * Set in the constructor and reset to null by unbind; a null value is how unbind detects a
     * second call.
     */
    private HomeActivity target;

    /**
     * Every lookup is required: ButterKnife's Utils throws if an id has no view under the root,
     * using the quoted field description in its message, so the layout must contain all fourteen
     * ids before this runs.
     */
    public HomeActivity_ViewBinding(HomeActivity homeActivity, View view) {
        this.target = homeActivity;
        // Plain findRequiredView stores the view as found, while the AsType variants below also
        // cast it to the given class and fail if the view is of another type.
        homeActivity.mHiddenImageBackground = Utils.findRequiredView(view, R.id.home_hidden_image_background, "field 'mHiddenImageBackground'");
        homeActivity.mHiddenOverlay = Utils.findRequiredViewAsType(view, R.id.home_hidden_overlay, "field 'mHiddenOverlay'", ImageView.class);
        homeActivity.mSwipeRefresh = Utils.findRequiredViewAsType(view, R.id.home_swipe_refresh, "field 'mSwipeRefresh'", HomeSwipeRefreshLayout.class);
        homeActivity.mHomeCoordinator = Utils.findRequiredViewAsType(view, R.id.home_pane_coodinator, "field 'mHomeCoordinator'", CoordinatorLayout.class);
        homeActivity.mHeaderView = Utils.findRequiredViewAsType(view, R.id.home_item_pane_header, "field 'mHeaderView'", HeaderView.class);
        homeActivity.mViewPager = Utils.findRequiredViewAsType(view, R.id.home_view_pager, "field 'mViewPager'", AlwaysControllableViewPager.class);
        homeActivity.mTabbar = Utils.findRequiredView(view, R.id.tabbar, "field 'mTabbar'");
        homeActivity.mScrollToTop = Utils.findRequiredView(view, R.id.scroll_to_top, "field 'mScrollToTop'");
        homeActivity.mAppBarLayout = Utils.findRequiredViewAsType(view, R.id.home_app_bar, "field 'mAppBarLayout'", AppBarLayout.class);
        homeActivity.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        homeActivity.mTabLayout = Utils.findRequiredViewAsType(view, R.id.home_pane_tabs, "field 'mTabLayout'", SlidingTabLayout.class);
        homeActivity.mTabPromoBalloonView = Utils.findRequiredView(view, R.id.home_tab_promo_baloon, "field 'mTabPromoBalloonView'");
        homeActivity.mLifetoolBottomSeparator = Utils.findRequiredView(view, R.id.home_pane_lifetool_bottom_separator, "field 'mLifetoolBottomSeparator'");
        homeActivity.mBottomTabPromoBalloon = Utils.findRequiredViewAsType(view, R.id.bottom_tab_promo_balloon, "field 'mBottomTabPromoBalloon'", BottomTabPromoBalloonView.class);
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // Reading the target into a local first lets the method clear the field and still null the
        // activity's views through the local.
        HomeActivity homeActivity = this.target;
        if (homeActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the view fields means any later unbind call hits the exception
        // above instead of nulling fields again.
        this.target = null;
        homeActivity.mHiddenImageBackground = null;
        homeActivity.mHiddenOverlay = null;
        homeActivity.mSwipeRefresh = null;
        homeActivity.mHomeCoordinator = null;
        homeActivity.mHeaderView = null;
        homeActivity.mViewPager = null;
        homeActivity.mTabbar = null;
        homeActivity.mScrollToTop = null;
        homeActivity.mAppBarLayout = null;
        homeActivity.mToolbar = null;
        homeActivity.mTabLayout = null;
        homeActivity.mTabPromoBalloonView = null;
        homeActivity.mLifetoolBottomSeparator = null;
        homeActivity.mBottomTabPromoBalloon = null;
    }
}
