/*
 * Switch that reports check changes to a listener that takes only the new state, leaving out the
 * CompoundButton argument.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/** The memory notification's on/off switch. */
public class NotificationSwitchView extends Switch {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public NotificationSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any listener set before. The listener must not be null, since the wrapper calls it
     * without a check.
     */
    public void setCheckedChangeListener(final OnCheckedChangeListener listener) {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                listener.onCheckedChanged(isChecked);
            }
        });
    }
}
