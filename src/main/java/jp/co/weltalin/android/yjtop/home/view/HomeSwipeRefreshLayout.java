/*
 * Swipe-to-refresh layout that blocks refreshing unless a RefreshCondition has been set and
 * currently allows it; until setListener supplies one, isRefreshBlocked returns true, so a pull
 * never refreshes.
 */
package jp.co.weltalin.android.yjtop.home.view;

import android.content.Context;
import android.util.AttributeSet;

import jp.co.weltalin.android.yjtop.common.ui.ControllableSwipeRefreshLayout;

public class HomeSwipeRefreshLayout extends ControllableSwipeRefreshLayout {

    private HomeSwipeRefreshLayout.RefreshCondition refreshCondition;

    public HomeSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isRefreshBlocked() {
        return refreshCondition == null || !refreshCondition.isRefreshAllowed();
    }

    public void setListener(HomeSwipeRefreshLayout.RefreshCondition listener) {
        refreshCondition = listener;
    }

    public interface RefreshCondition {
        boolean isRefreshAllowed();
    }
}
