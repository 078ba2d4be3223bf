/*
 * Broadcast receiver that turns an update-dialog broadcast into a launch of
 * YVersionCheckDialogActivity, passing the broadcast's extras through unchanged;
 * download-completed and download-timeout broadcasts cause no action.
 */
package jp.co.weltalin.android.common.versioncheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YVersionCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (YVersionCheckService.ACTION_SHOW_UPDATE_DIALOG.equals(action)) {
                YVersionCheckDialogActivity.showUpdateDialog(context, intent.getExtras());
            } else if (YVersionCheckService.ACTION_DOWNLOAD_COMPLETED.equals(action)) {
                //ignore
            } else if (YVersionCheckService.ACTION_DOWNLOAD_TIMEOUT.equals(action)) {
                //ignore
            }
        }
    }
}
