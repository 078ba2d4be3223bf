package jp.co.weltalin.android.common.versioncheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YVersionCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("jp.co.weltalin.android.common.versioncheck.showupdatedialog".equals(action)) {
                YVersionCheckDialogActivity.showUpdateDialog(context, intent.getExtras());
            } else if ("jp.co.weltalin.android.common.versioncheck.downloadcompleted".equals(action)) {
                //ignore
            } else if ("jp.co.weltalin.android.common.versioncheck.downloadtimeout".equals(action)) {
                //ignore
            }
        }
    }
}
