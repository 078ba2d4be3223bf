/*
 * Smart tool module showing a memory status as an icon level plus a label. bind maps a
 * MemoryStatus, or its absence, onto both.
 */
package jp.co.weltalin.android.yjtop.lifetool.ui.view.module;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.smarttool.MemoryStatus;

public class SmartToolView extends BaseView {
    /**
     * This is a separate field from BaseView's private icon and holds the level-list icon.
     */
    private ImageView icon;
    private TextView label;

    public SmartToolView(Context context) {
        super(context);
    }

    public SmartToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = (ImageView) findViewById(R.id.lifetool_smart_icon);
        label = (TextView) findViewById(R.id.lifetool_smart_name);
    }

    public void bind(MemoryStatus status) {
        int level;
        int res;

        LevelListDrawable drawable = (LevelListDrawable) icon.getDrawable();
        // A null status selects the topmost drawable level and the "none" string; otherwise the
        // status supplies both.
        if (status == null) {
            level = Integer.MAX_VALUE;
            res = R.string.lifetool_smart_none;
        } else {
            level = status.getLevel();
            res = status.getTextResId();
        }

        // The icon's drawable must be a LevelListDrawable; it shows the item whose range holds
        // level.
        drawable.setLevel(level);
        label.setText(res);
    }
}
