/*
 * Opens the mail app when the mail notification is tapped: onCreate marks the notification as
 * opened, logs the launch, and launches the mail app with launch id 81 through AppLaunchBuilder.
 * createPendingIntent builds the intent the notification uses. closeActivity does not finish
 * directly but sends an "exit" message that handleMessage turns into finish() on the handler's
 * looper.
 */
package jp.co.weltalin.android.yjtop.lifetool.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;
import jp.co.weltalin.android.yjtop.toolaction.ActivityCloser;
import jp.co.weltalin.android.yjtop.toolaction.AppLaunchBuilder;

/**
 * メール通知ボタンがクリックされた時の Activity
 */
public class MailNotificationActivity extends AppCompatActivity implements Handler.Callback, ActivityCloser {
    Handler handler = new Handler(this);

    private void openMailApp() {
        MailNotificationHelper.onNotificationOpened(this);
        // The same package and launch id 81 are used for the log and the launch so the two records
        // match.
        ServiceLogger2.log(AppLaunchBuilder.createLaunchLog(this, "jp.co.weltalin.android.ymail", 81));
        new AppLaunchBuilder(this, "jp.co.weltalin.android.ymail", "https://mail.example", "https://mail.example")
                .setLaunchId(81)
                .setFrom(BrowserConsts.From.EXTERNAL.ordinal())
                .launch();
    }

    /**
     * Uses a fixed request code, so FLAG_UPDATE_CURRENT updates the one existing PendingIntent
     * rather than creating another; FLAG_IMMUTABLE stops the sender from changing the intent, and
     * CLEAR_TOP with NEW_TASK clears activities above an existing instance.
     */
    public static PendingIntent createPendingIntent(Context context) {
        Intent mailNotificationIntent = new Intent(context, MailNotificationActivity.class);
        mailNotificationIntent.setAction(Intent.ACTION_VIEW);
        mailNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 21000790, mailNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the "exit" message finishes the activity; returning false lets the Handler run its
        // own handleMessage as well.
        if (msg.obj.equals("exit")) {
            finish();
        }
        return false;
    }

    @Override
    public void closeActivity() {
        // Posting through the handler defers finish() to the handler's looper, so closeActivity
        // can be called from another thread.
        Message mes = new Message();
        mes.obj = "exit";
        handler.sendMessage(mes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openMailApp();
    }
}
