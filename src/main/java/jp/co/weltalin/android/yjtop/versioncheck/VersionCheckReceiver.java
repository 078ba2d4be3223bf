/*
 * Forwards version-check broadcasts from VersionCheckService to VersionCheckActivity, passing the
 * intent's extras, including "version_info", through unchanged. A show-dialog broadcast is
 * forwarded whenever it arrives. A download-completed broadcast is forwarded only when its
 * "found_update" extra is true, and other actions are ignored.
 */
package jp.co.weltalin.android.yjtop.versioncheck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * VersionCheckServiceからのbroadcastを受け取り、VersionCheckActivityを起動する。
 */
public class VersionCheckReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();

        if ("jp.co.weltalin.android.yjtop.versioncheck.showupdatedialog".equals(action)) {
            forwardToActivity(context, intent);
        } else if ("jp.co.weltalin.android.yjtop.versioncheck.downloadcompleted".equals(action)) {
            boolean foundUpdate = intent.getBooleanExtra("found_update", false);
            // A missing extra counts as no update, so no activity is started.
            if (foundUpdate) {
                forwardToActivity(context, intent);
            }
        }
    }

    private void forwardToActivity(Context context, Intent intent) {
        VersionCheckActivity.start(context, intent.getExtras());
    }

    /**
     * VersionCheckReceiverを宛先として、アクション名がセットされたインテントを生成します。
     * 
     * @param context コンテクスト
     * @param action アクション名
     * @return インテント
     */
    public static Intent createIntent(Context context, String action) {
        // An explicit component is set so the intent targets this receiver class.
        Intent intent = new Intent(context, VersionCheckReceiver.class);
        intent.setAction(action);
        return intent;
    }
}
