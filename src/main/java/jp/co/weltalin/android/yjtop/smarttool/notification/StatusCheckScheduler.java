package jp.co.weltalin.android.yjtop.smarttool.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jp.co.weltalin.android.yjtop.smarttool.MemoryMonitor;
import jp.co.weltalin.android.yjtop.smarttool.MemoryStatus;
import jp.co.weltalin.android.yjtop.smarttool.NotificationPrefs;
import jp.co.weltalin.android.yjtop.smarttool.SmartToolNotification;

/**
 * The periodic memory check: an alarm that sends the given action to
 * {@link MemoryNotificationReceiver}. On each alarm the notification shows the new status while it
 * is on; once the user removed it, it comes back only when memory is low.
 */
class StatusCheckScheduler {

    private final Context context;
    private final String action;

    StatusCheckScheduler(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    void start(long intervalMillis) {
        alarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pendingIntent());
    }

    void stop() {
        alarmManager().cancel(pendingIntent());
    }

    void onAlarm() {
        NotificationPrefs prefs = new NotificationPrefs(context);
        if (!prefs.isNotificationEnabled()) {
            return;
        }
        MemoryStatus status = MemoryMonitor.readMemoryInfo();
        if (prefs.getNotificationDeletedTime() != 0L && (status == null || status.getLevel() <= 2)) {
            return;
        }
        SmartToolNotification.show(context);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pendingIntent() {
        Intent intent = new Intent(action).setClass(context, MemoryNotificationReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
