package jp.co.weltalin.android.yjtop.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home's pager of stream tabs (a ViewPager: swiped by the user, moved by the tab strip).
 */
public class AlwaysControllableViewPager extends ViewPager {

    public AlwaysControllableViewPager(Context context) {
        super(context);
    }

    public AlwaysControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
