/*
 * Places the settings popup after every layout pass: right-aligned within its parent and just
 * below the action bar's custom view, shifted by two dimension resources. It registers itself as
 * its own layout change listener once inflated, so any change to its bounds recalculates the
 * position.
 */
package jp.co.weltalin.android.toptab.home.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.co.weltalin.android.yjtop.R;

/**
 * ホーム画面での設定のポップアップ
 */
public class SettingPopupView extends LinearLayout implements OnLayoutChangeListener {

    public SettingPopupView(Context context) {
        super(context);
    }

    public SettingPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        ViewGroup parent = (ViewGroup) getParent();
        // A detached view has no parent to measure against, so positioning waits for a later
        // layout.
        if (parent == null) {
            return;
        }
        // The context must be an Activity whose action bar exists and has a custom view set;
        // otherwise these calls fail.
        ActionBar actionBar = ((Activity) getContext()).getActionBar();


        View customView = actionBar.getCustomView();

        Rect rect = new Rect();
        // The rect starts at (0,0), so after the call rect.top is the custom view's top in the
        // parent's coordinates. The custom view must be a descendant of the parent, or the call
        // throws IllegalArgumentException.
        parent.offsetDescendantRectToMyCoords(customView, rect);
        // Example: a parent 1080 px wide and a popup 400 px wide give x = 680, then 664 after a 16
        // px right margin.
        int x  = parent.getWidth() - v.getWidth();
        int y = rect.top + customView.getHeight();

        Resources resources = getResources();
        x -= resources.getDimensionPixelSize(R.dimen.toptab_home_setting_popup_margin_right);
        y += resources.getDimensionPixelSize(R.dimen.toptab_home_setting_popup_margin_top);

        // setX and setY change translation, not layout bounds, so this does not start another
        // layout change.
        v.setX(x);
        v.setY(y);

    }

}
