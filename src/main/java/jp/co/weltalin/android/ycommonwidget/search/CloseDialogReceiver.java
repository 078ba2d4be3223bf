package jp.co.weltalin.android.ycommonwidget.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the home key closes the system dialogs, marks the search screen to finish at its next
 * pause.
 */
final class CloseDialogReceiver extends BroadcastReceiver {

    private final AbsSearchActivity activity;

    CloseDialogReceiver(AbsSearchActivity activity, byte unused) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            activity.finishPending = true;
        }
    }
}
