/*
 * Handles version-check broadcasts by first letting the parent receiver process them, then posting
 * a task to the application's foreground handler that reads the intent action. The update dialog
 * is shown when the action reports a newer version, or when a completed download carries a true
 * found_update extra; the timeout and forced-download actions reach empty branches and do nothing.
 */
package jp.co.weltalin.android.yjtop.versioncheck;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.weltalin.android.common.versioncheck.YVersionCheckDialogActivity;
import jp.co.weltalin.android.common.versioncheck.YVersionCheckReceiver;
import jp.co.weltalin.android.yjtop.YJAApplication;

/**
 * YJAVersionCheckReceiver
 * バージョンチェック用のBroadcastReceiverです。
 * onReceiveでバージョンチェックが起動後のイベントを受け取ります。
 */
public class YJAVersionCheckReceiver extends YVersionCheckReceiver {
    private static final String TAG = YJAVersionCheckReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // 親のonReceiveの呼び出し
        super.onReceive(context, intent);

        // The dialog work runs later on the foreground handler rather than inside onReceive, which
        // is why context and intent are captured as final for the anonymous Runnable.
        YJAApplication.getForgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                // intentの値をチェックしてバージョンチェック結果をActivityに通知
                if (intent != null) {
                    String action = intent.getAction();
                    // Comparing from the string literal means a null action matches none of the
                    // branches instead of throwing.
                    if ("jp.co.weltalin.android.common.versioncheck.showupdatedialog".equals(action)) {
                        // アップデートの結果新しいバージョンが見つかった時の処理
                        Bundle info = intent.getExtras();
                        YVersionCheckDialogActivity.showUpdateDialog(context, info);

                    } else if ("jp.co.weltalin.android.common.versioncheck.downloadcompleted".equals(action)) {
                        // ダウンロード完了時の処理
                        boolean foundUpdate = intent.getBooleanExtra(
                                "found_update", false);
                        // バージョンチェックの結果状況を確認
                        if (foundUpdate) {

                            // 新しいバージョンが見つかった場合の処理
                            Bundle info = intent.getExtras();
                            // Reached only when found_update is present and true; a missing extra
                            // defaults to false, so no dialog appears.
                            YVersionCheckDialogActivity.showUpdateDialog(context, info);
                        } else {
                            // 新しいバージョンが見つからなかった場合の処理
                        }
                    } else if ("jp.co.weltalin.android.common.versioncheck.downloadtimeout".equals(action)) {
                        // ダウンロードがタイムアウトした時の処理

                    } else if ("jp.co.weltalin.android.common.versioncheck.forcedownload".equals(action)) {
                        // 強制ダウンロードの通知を受け取った時の処理
                    }
                }

            }
        });
    }
}
