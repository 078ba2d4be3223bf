/*
 * Posts or removes the memory-status notification under one fixed id, so each show replaces the
 * last one instead of adding another. show creates the low-importance channel, reads the current
 * memory status, builds the tap and delete intents, posts the notification, clears the stored
 * deleted time and registers the receiver. cancel removes the notification and unregisters the
 * receiver.
 */
package jp.co.weltalin.android.yjtop.smarttool;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.smarttool.notification.MemoryNotificationReceiver;

/**
 * The status bar notification of the memory status: a tap opens the smart tool to optimise,
 * removing it is told to {@link MemoryNotificationReceiver}, which also checks the memory while the
 * screen is on.
 */
public final class SmartToolNotification {

    static final int ID = 0x5A7001;
    private static final String CHANNEL = "smarttool";

    private SmartToolNotification() {
    }

    public static void show(Context context) {
        context = context.getApplicationContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists only updates its name, so calling this on every
        // show does no harm.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                context.getString(R.string.smart_tool_title), NotificationManager.IMPORTANCE_LOW));
        MemoryStatus status = MemoryMonitor.readMemoryInfo();
        Intent delete = new Intent("jp.co.weltalin.android.yjtop.smarttool.ACTION_NOTIFICATION_DELETE")
                .setClass(context, MemoryNotificationReceiver.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_memory_progress)
                .setContentTitle(context.getString(R.string.smart_tool_title))
                .setContentText(context.getString(status == null
                        ? R.string.smarttool_memory_not_available : status.getMessageResId()))
                .setContentIntent(PendingIntent.getActivity(context, 0, SmartToolActivity.createIntent(context),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(context, 0, delete,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(ID, builder.build());
        // Zero marks the notification as shown again. StatusCheckScheduler.onAlarm treats a
        // non-zero time as removed by the user, and then shows it only when the level is above 2.
        new NotificationPrefs(context).setNotificationDeletedTime(0L);
        MemoryNotificationReceiver.register(context);
    }

    public static void cancel(Context context) {
        context = context.getApplicationContext();
        context.getSystemService(NotificationManager.class).cancel(ID);
        MemoryNotificationReceiver.unregister(context);
    }
}
