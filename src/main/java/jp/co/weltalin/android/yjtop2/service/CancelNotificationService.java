/*
 * IntentService that dismisses one notification. It reads the "notification_id" extra and cancels
 * that id through NotificationManager, falling back to the first entry of
 * PushIntentService.PUSH_NOTIFICATION_ID when the extra is absent.
 */
package jp.co.weltalin.android.yjtop2.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.yjtop2.push.PushIntentService;

/**
 * 通知を消します.
 */
public class CancelNotificationService extends IntentService {

    private static final String TAG = CancelNotificationService.class.getSimpleName();

    public CancelNotificationService() {
        // The class name becomes the name of the IntentService worker thread.
        super(TAG);
    }

    public CancelNotificationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationId = intent.getIntExtra("notification_id", PushIntentService.PUSH_NOTIFICATION_ID[0]);
        manager.cancel(notificationId);
    }
}
