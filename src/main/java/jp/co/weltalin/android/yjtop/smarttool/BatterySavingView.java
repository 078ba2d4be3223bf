/*
 * A button whose label and click depend on whether the smart tool app is installed, as the
 * injected SmartToolLauncher reports. refresh() sets the label. A click either asks the hosting
 * activity to open battery saving or hands the click to the listener.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.weltalin.android.yjtop.R;

/**
 * The battery saving button: with the smart tool app installed it opens the app's battery saving,
 * else the listener is told (the screen offers the app).
 */
public class BatterySavingView extends TextView implements View.OnClickListener {

    public interface OnBatterySavingViewClickListener {
        void onBatterySavingViewClick();
    }

    /**
     * Must be set before refresh() or a click, since both call it without a null check.
     */
    private SmartToolLauncher launcher;
    private OnBatterySavingViewClickListener listener;

    public BatterySavingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSmartToolLauncher(SmartToolLauncher launcher) {
        this.launcher = launcher;
    }

    public void setOnBatterySavingViewClickListener(OnBatterySavingViewClickListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        setText(launcher.isInstalled() ? R.string.smart_tool_battery_saving_open : R.string.smart_tool_battery_saving_install);
    }

    @Override
    public void onClick(View v) {
        // Opening needs both the app installed and a SmartToolHost context. An installed app under
        // another context also falls to the listener, and with no listener set the click does
        // nothing.
        if (launcher.isInstalled() && getContext() instanceof SmartToolHost) {
            ((SmartToolHost) getContext()).openBatterySaving();
        } else if (listener != null) {
            listener.onBatterySavingViewClick();
        }
    }
}
