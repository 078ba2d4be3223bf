/*
 * Runs periodic memory status checks and records when the status bar notification is dismissed.
 * register adds one shared instance, guarded by a static lock, for user-present and screen-off
 * broadcasts, but only when notifications are enabled in preferences; unlocking the device starts
 * a 15-minute check schedule and screen-off stops it. unregister stops the schedule, cancels the
 * delayed timer and drops the instance so that a later register can add a new one.
 */
package jp.co.weltalin.android.yjtop.smarttool.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import jp.co.weltalin.android.yjtop.smarttool.NotificationPrefs;

/**
 * ステータスバー通知のための BroadcastReceiver.
 *  - 定期的なメモリ状態チェック
 *  - ステータスバー通知の削除時処理
 */
public class MemoryNotificationReceiver extends BroadcastReceiver
{
    /**
     * Guards instance so that concurrent register and unregister calls see one consistent
     * receiver.
     */
    private static final Object lock = new Object();
    private static MemoryNotificationReceiver instance;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        // The two custom actions are not in the filter that register adds, so they arrive here
        // only through some other delivery.
        if ("jp.co.weltalin.android.yjtop.smarttool.ACTION_STATUS_CHECK".equals(action)) {
            // 定期的なステータスチェック
            createStatusCheckScheduler(context).onAlarm();
        } else if ("jp.co.weltalin.android.yjtop.smarttool.ACTION_NOTIFICATION_DELETE".equals(action)) {
            // ステータスバーから通知が削除された時の処理
            NotificationPrefs prefs = createPrefs(context);
            // Stored as wall-clock milliseconds, so it compares only with other currentTimeMillis
            // values.
            prefs.setNotificationDeletedTime(System.currentTimeMillis());
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            // 周期タイマーを開始
            createStatusCheckScheduler(context).start(15 * 60 * 1000L);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // 周期タイマーを停止
            createStatusCheckScheduler(context).stop();
        }
    }

    void stopChecks(Context context)
    {
        // The scheduler and timer are built anew on every call, so no object from the scheduler
        // that started the checks is held here.
        context = context.getApplicationContext();
        createStatusCheckScheduler(context).stop();
        DelayedTimer timer = createDelayedTimer(context);
        timer.cancel();
    }

    private static DelayedTimer createDelayedTimer(Context context)
    {
        return new DelayedTimer(context, 5 * 1000);
    }

    private static StatusCheckScheduler createStatusCheckScheduler(Context context)
    {
        return new StatusCheckScheduler(context, "jp.co.weltalin.android.yjtop.smarttool.ACTION_STATUS_CHECK");
    }

    private static NotificationPrefs createPrefs(Context context)
    {
        return new NotificationPrefs(context);
    }

    public static void register(Context context)
    {
        requireContext(context);
        NotificationPrefs prefs = createPrefs(context.getApplicationContext());
        if (prefs.isNotificationEnabled()) {
            synchronized (lock) {
                // A second register while an instance exists does nothing, so the receiver is
                // added at most once.
                if (instance == null) {
                    instance = new MemoryNotificationReceiver();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction(Intent.ACTION_USER_PRESENT);
                    filter.addAction(Intent.ACTION_SCREEN_OFF);
                    // Registration uses the passed context rather than the application context, so
                    // unregister must be given the same context.
                    context.registerReceiver(instance, filter);
                }
            }
        }
    }

    public static void unregister(Context context)
    {
        requireContext(context);
        synchronized (lock) {
            if (instance != null) {
                instance.stopChecks(context);
                context.unregisterReceiver(instance);
                instance = null;
            }
        }
    }

    private static void requireContext(Context context)
    {
        if (context == null) {
            throw new NullPointerException("'context' must not be null");
        }
    }
}
