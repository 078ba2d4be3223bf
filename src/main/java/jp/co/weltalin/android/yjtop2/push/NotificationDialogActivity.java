/*
 * Shows a push message as an alert dialog that can appear over the lock screen, started with
 * message, param and space-ID extras. onCreate quits if any extra is empty. Otherwise it builds
 * and shows the dialog, may vibrate, wakes the screen and sets the show-when-locked window flag.
 * The Open button re-broadcasts param and space ID with the push-notification action and finishes
 * the activity. The lifecycle callbacks share mNotificationDialog: leaving the activity dismisses
 * it, and onPause clears the lock-screen flag once it is no longer showing.
 */
package jp.co.weltalin.android.yjtop2.push;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;
import jp.co.weltalin.android.yjtop2.utils.VibrationUtil;

public class NotificationDialogActivity extends AlertDialogActivity implements
        OnDismissListener {

    private static final String TAG = NotificationDialogActivity.class.getSimpleName();

    /**
     * Assigned in showNotificationDialog during onCreate, then read by the pause, leave-hint and
     * destroy callbacks.
     */
    private AlertDialog mNotificationDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_dialog_layout);

        Intent intent = getIntent();
        String message = intent
                .getStringExtra("EXTRA_PUSH_MESSAGE");
        String param = intent
                .getStringExtra("EXTRA_PUSH_PARAM");
        String spaceId = intent
                .getStringExtra("EXTRA_PUSH_SPACEID");

        // All three extras are required. A launch with any of them missing or empty closes the
        // activity before anything is shown or vibrated.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(param) || TextUtils.isEmpty(spaceId)) {
            finish();
            return;
        }

        // ダイアログを作成
        AlertDialog dialog = buildNotificationDialog(message, param, spaceId);
        showNotificationDialog(dialog);

        // バイブレーションを鳴らす
        if (VibrationUtil.isVibrationEnabled(getApplicationContext())
                && YJASharedPreferencesHelper.getInstance().isVibrationEnable()) {
            VibrationUtil.vibrateNoRepeating(getApplicationContext());
        }

        // Sleepを禁止
        disableSleep();

        // キーガードを制御
        if (isKeyguard()) {
            // ダイアログの背景をブラックにする (元が半透明なので黒背景に下地半透明でかからせる)
            View contentView = findViewById(R.id.content_frame);
            contentView.setBackgroundColor(Color.BLACK);
        }
        // Set after the dialog is shown so the window appears above the lock screen. onPause
        // removes the flag again once the dialog is gone.
        disableKeyguard();
    }

    /**
     * Push通知ダイアログを表示する。
     *
     * @param dialog
     *            Push通知ダイアログ
     */
    private void showNotificationDialog(AlertDialog dialog) {
        mNotificationDialog = dialog;
        mNotificationDialog.setOnDismissListener(this);
        mNotificationDialog.setCanceledOnTouchOutside(false);
        mNotificationDialog.show();
    }

    /**
     * Push通知ダイアログを構築する。
     *
     * @param message
     *            Push通知のメッセージ
     * @param param
     *            Push通知のパラメータ
     * @param spaceId
     *            スペースID
     * @return Push通知ダイアログ
     */
    private AlertDialog buildNotificationDialog(String message, final String param, final String spaceId) {
        // ダイアログを構築
        AlertDialog.Builder builder = YJADialogUtils.createBuilder(this);
        builder.setIcon(R.drawable.information_3);
        builder.setTitle(getString(R.string.push_notification_title));
        builder.setMessage(message);

        // 開くボタンをセット
        builder.setPositiveButton(R.string.closing_dialog_btn_open,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Push通知を処理するブロードキャスト用のIntentを生成
                        Intent intent = new Intent(
                                "jp.co.weltalin.android.yjtop.ACTION_PUSH_NOTIFICATION");
                        intent.setType("text/plain");
                        intent.putExtra(
                                "EXTRA_PUSH_PARAM",
                                param);
                        intent.putExtra(
                                "EXTRA_PUSH_SPACEID",
                                spaceId);

                        try {
                            sendBroadcast(intent);
                            // finish runs only if sendBroadcast returns normally. If an
                            // ActivityNotFoundException is caught, the activity stays open.
                            finish();

                        } catch (ActivityNotFoundException e) {
                            // 何もしない
                        }
                    }
                });

        // 閉じるボタンをセットする
        builder.setNegativeButton(R.string.closing_dialog_btn_close, null);

        return builder.create();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears show-when-locked only after the dialog has closed. While it is still showing, the
        // flag stays so the dialog remains above the lock screen.
        if (!mNotificationDialog.isShowing()) {
            enableKeyguard();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving by Home or a task switch dismisses the dialog before the base class handles the
        // hint.
        mNotificationDialog.dismiss();
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so it does not outlive the activity window it
        // belongs to.
        if (mNotificationDialog != null && mNotificationDialog.isShowing()) {
            mNotificationDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * キーガードがある場合はTrueを返す。
     *
     * @return キーガード中ならtrue
     */
    private boolean isKeyguard() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * ロック画面の上に表示する。
     */
    private void disableKeyguard() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * ロック画面の上への表示をやめる。
     */
    private void enableKeyguard() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    /**
     * スリープを禁止する。
     */
    private void disableSleep() {
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT together with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
        // acquired. ON_AFTER_RELEASE keeps it lit for a short time after the immediate release, so
        // no lock is held once this method returns.
        WakeLock wLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG);
        wLock.acquire();
        wLock.release();
    }

}
