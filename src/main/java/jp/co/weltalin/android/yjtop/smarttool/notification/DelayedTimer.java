/*
 * Cancels the pending status-check alarm that is held under request code 1 for
 * MemoryNotificationReceiver.
 */
package jp.co.weltalin.android.yjtop.smarttool.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/** The one-off memory check the given time after the screen comes on; stopping the checks cancels it. */
class DelayedTimer {

    private final Context context;
    private final long delayMillis;

    DelayedTimer(Context context, long delayMillis) {
        this.context = context;
        this.delayMillis = delayMillis;
    }

    void cancel() {
        Intent intent = new Intent("jp.co.weltalin.android.yjtop.smarttool.ACTION_STATUS_CHECK")
                .setClass(context, MemoryNotificationReceiver.class);
        // FLAG_NO_CREATE returns the existing PendingIntent or null, so cancel never creates one.
        // The action, target class and request code 1 must match those of the alarm that was set,
        // or nothing is found.
        PendingIntent pending = PendingIntent.getBroadcast(context, 1, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pending != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
        }
    }
}
