/*
 * Opens mail either in the installed mail app or in the browser. When the mail app's launch intent
 * cannot be obtained, mail opens in BrowserActivity. Otherwise a stored flag tells whether the
 * cooperation dialog has been shown. If it has not, the dialog asks and mOnClickListener stores
 * both the answer and the shown flag. If it has, the stored answer picks the mail app or the
 * browser. The stored-yes path clears the mail notification and count, while the browser and
 * dialog paths send the start reports.
 */
package jp.co.weltalin.android.yjtop;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import jp.co.weltalin.android.yjtop.browser.BrowserActivity;
import jp.co.weltalin.android.yjtop.adsdk.YJAAdSdkUtil;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.service.YJASrdService;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;
import jp.co.weltalin.android.yjtop.utils.YJADialogUtils;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop2.common.ui.AlertDialogActivity;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;

public class YJTopMailActivity extends AlertDialogActivity {

    private static final String TAG = YJTopMailActivity.class.getSimpleName();

    /**
     * Extras added to the mail app's launch intent: the page to open and the launching package
     * name.
     */
    private static final String EXTRA_KEY_YMAIL_PAGE    = "extra_launch";
    private static final String EXTRA_KEY_YMAIL_PACKAGE = "extra_launch_by";
    private static final String EXTRA_VAL_YMAIL_PAGE_MAIL    = "load_mail";

    YJASharedPreferencesHelper mPref = YJASharedPreferencesHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent mailIntent = getYmailIntent();

        // A null intent means the package is not installed or the lookup failed, so mail opens in
        // the browser.
        if (mailIntent == null) {
            browserStartMail();
            sendStartSrd();
        } else {
            // The dialog has not been shown yet, so its answer decides, and the listener stores
            // it.
            if (!mPref.isMailAppCooperationDialog()) {
                // ダイアログ表示
                showMailDialog();
                sendStartSrd();
                
                // メール通知のPVカウント送信
                YJAAdSdkUtil.sendPvCount("2080283055");
            } else {
                if (mPref.getMailAppCooperationStatus()) {
                    // Stored yes: the mail app opens, then a background task cancels the
                    // notification and resets the mail count to 0; this path sends no start
                    // reports.
                    ymailStart(mailIntent);
                    
                    YJABackgroundHandler.execute(new Runnable() {

                        @Override
                        public void run() {
                            YJAMailNotificationUtils.cancelNotification();
                            UpsMailProvider.setUpsMailArticle(0);
                        }
                    });
                } else {
                    // Stored no: mail opens in the browser.
                    browserStartMail();
                    sendStartSrd();
                }
            }
        }
    }

    private final void sendStartSrd () {
        YJABackgroundHandler.execute(new Runnable() {

            @Override
            public void run() {
                // トピックス通知の通知タイプ取得
                int type = getIntent().getIntExtra("topics_notify_type", -1);
                // インス送信
                YJASrdService.sendSrdInst(getApplicationContext());
                // YJApp起動送信
                YJASrdService.sendSrdStartYJApp(getApplicationContext(), type);
            }
        });
    }
    
    private final Intent getYmailIntent () {

        Intent intent = null;

        try {
            // Returns null when the package is not installed, and any exception is treated the
            // same way.
            intent = getPackageManager().getLaunchIntentForPackage("jp.co.weltalin.android.ymail");

            if (intent != null) {
                // NEW_TASK with RESET_TASK_IF_NEEDED opens the mail app in its own task, as a
                // launcher would.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // Ymailの起動先を指定する
                intent.putExtra(EXTRA_KEY_YMAIL_PAGE, EXTRA_VAL_YMAIL_PAGE_MAIL);
                intent.putExtra(EXTRA_KEY_YMAIL_PACKAGE, getApplicationContext().getPackageName());
            }

        } catch (Exception e) {
            // 取得に失敗した場合はnull
            intent = null;
        }

        return intent;

    }

    /**
     * CLEAR_TOP reuses a browser already in the task, and the start-package extra carries the
     * YJAMailNotificationUtils class name.
     */
    final void browserStartMail() {
        Intent intent = new Intent(this, BrowserActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://mail.weltalin.co.jp/"));

        intent.putExtra("jp.co.weltalin.android.yjtop.EXTRA_START_BROWSER_PACKAGE", YJAMailNotificationUtils.class.getName());

        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private final void ymailStart(Intent mailIntent) {
        startActivity(mailIntent);
        finish();
        overridePendingTransition(0, 0);
    }
    
    private final void showMailDialog () {

        try {
            showAlertDialog(YJADialogUtils.createAlertConfirmDialog(this, getString(R.string.dialog_title_mail_app_cooperation), R.string.dialog_message_mail_app_cooperation, mOnClickListener,
                    mOnClickListener));
        } catch (Exception e) {
            // If the dialog cannot be built or shown, the screen closes without opening mail or
            // the browser.
            finish();
        }
    }
    
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The intent that started this screen, which the positive button starts again.
            Intent intent = getIntent();
            String yappSrdStr;

            switch (which) {
                // はい
                case DialogInterface.BUTTON_POSITIVE:
                    // YmailApと連携する
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    
                    // SRD送信
                    yappSrdStr = "Y";
                    // The answer is reported as Y, then both flags are stored, so later launches
                    // skip the dialog and take the stored-yes path.
                    YJASrdService.sendSrdDialogYMail(yappSrdStr);
                    
                    // 常にYmailを使用する して起動した時のフラグ保存
                    mPref.setMailAppCooperationStatus(true);
                    // 情報ダイアログ表示済みフラグの保存
                    mPref.setMailAppCooperationDialog(true);
                    
                    // 通知キャンセルとメール件数のクリア
                    YJAMailNotificationUtils.cancelNotification();
                    // The same clean-up as the stored-yes path in onCreate, but run here on the
                    // calling thread.
                    UpsMailProvider.setUpsMailArticle(0);
                    
                    break;

                // いいえ
                case DialogInterface.BUTTON_NEGATIVE:
                    
                    // ブラウザでメールを開く
                    browserStartMail();
                    
                    // SRD送信
                    yappSrdStr = "N";
                    // The answer is reported as N, and the stored no plus the shown flag send
                    // later launches straight to the browser.
                    YJASrdService.sendSrdDialogYMail(yappSrdStr);
                    // 常にYmailを使用する しないで起動した時のフラグ保存
                    mPref.setMailAppCooperationStatus(false);
                    // 情報ダイアログ表示済みフラグの保存
                    mPref.setMailAppCooperationDialog(true);
                    
                    break;

                default:

                    break;
            }
        }
    };
}
