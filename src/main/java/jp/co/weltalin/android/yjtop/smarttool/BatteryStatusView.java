/*
 * Text view showing the battery level: setBatteryLevel fills the given number into the
 * smart_tool_battery_level format string, with no range check of its own.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The battery level in percent. */
public class BatteryStatusView extends TextView {

    public BatteryStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBatteryLevel(int level) {
        setText(getContext().getString(jp.co.weltalin.android.yjtop.R.string.smart_tool_battery_level, level));
    }
}
