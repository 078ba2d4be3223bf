package jp.co.weltalin.android.ycommonwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the home key closes the system dialogs, a settings screen opened from the widget goes
 * away with it.
 */
final class SystemDialogReceiver extends BroadcastReceiver {

    private final YCommonWidgetSettingsActivity activity;

    SystemDialogReceiver(YCommonWidgetSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))
                && activity.taskToBackOnPause && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
