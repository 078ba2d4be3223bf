/*
 * Shows a memory status as a level on an indicator's background plus a message, and falls back to
 * a not-available message when no status is given.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

public class MemoryStatusView extends LinearLayout
{
    private View indicator;
    private TextView label;

    public MemoryStatusView(Context context)
    {
        super(context);
    }

    public MemoryStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MemoryStatusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Both views must exist in the inflated layout, because setStatus uses them without
        // checks.
        indicator = findViewById(R.id.memory_indicator);
        label = (TextView) findViewById(R.id.memory_status_label);
    }

    public void setStatus(MemoryStatus status)
    {
        final int level;
        final int message;
        if (status == null) {
            level = Integer.MAX_VALUE;
            message = R.string.smarttool_memory_not_available;
        } else {
            level = status.getLevel();
            message = status.getMessageResId();
        }
        // The level goes onto the indicator's background drawable; if there is no background, only
        // the text changes.
        Drawable d = indicator.getBackground();
        if (d != null) {
            d.setLevel(level);
        }
        // message is a string resource id, so setText loads the text from resources.
        label.setText(message);
    }
}
