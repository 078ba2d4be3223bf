/*
 * Routes each incoming broadcast by its action string: onReceive calls every handler in turn, and
 * each returns at once unless the action is its own, so for any one action at most one handler
 * does work. Boot completion or replacement of this app's package resets lifetool notifications
 * and then schedules the calendar's daily alarm. The three static factories build explicit intents
 * aimed back at this receiver, carrying the calendar actions that the handlers below test for.
 * Calendar handlers build a fresh CalendarNotification from the DomainRegistry singleton on each
 * call, while mail actions either start the mail notification service or mark mail notifications
 * as cleared.
 */
package jp.co.weltalin.android.yjtop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;
import jp.co.weltalin.android.yjtop.domain.repository.preference2.MailNotificationSettings;
import jp.co.weltalin.android.yjtop.lifetool.notification.LifetoolNotificationManager;
import jp.co.weltalin.android.yjtop.lifetool.notification.MailNotificationIntentService;
import jp.co.weltalin.android.yjtop.pushlist.calendar.CalendarNotification;

public class BroadcastReceiver extends android.content.BroadcastReceiver {
    /**
     * Takes only the action, so a null action fails both string checks and returns.
     */
    private void handleBootOrPackageReplaced(Context context, String action) {
        if (!"android.intent.action.BOOT_COMPLETED".equals(action)
                && !"android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            return;
        }

        LifetoolNotificationManager.reset(context);

        new CalendarNotification(context, DomainRegistry.getInstance()).scheduleDailyAlarm();
    }

    /**
     * The component is set to this class, so the alarm comes back here; the action must stay equal
     * to the one tested in handleCalendarEventAlarm.
     */
    public static Intent createCalendarReminderIntent(Context context) {
        return new Intent(context, BroadcastReceiver.class).setAction("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_EVENT_ALARM");
    }

    /**
     * Pairs with handleCalendarSummaryAlarm, which tests for the same action string.
     */
    public static Intent createCalendarSummaryIntent(Context context) {
        return new Intent(context, BroadcastReceiver.class).setAction("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_SUMMARY_ALARM");
    }

    /**
     * Pairs with handleCalendarUpdateNotifications, which tests for the same action string.
     */
    public static Intent createCalendarDailyIntent(Context context) {
        return new Intent(context, BroadcastReceiver.class).setAction("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_UPDATE_NOTIFICATIONS");
    }

    private void handleCalendarUpdateNotifications(Context context, Intent intent) {
        // TextUtils.equals accepts a null action and simply returns false here.
        if (!TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_UPDATE_NOTIFICATIONS", intent.getAction())) {
            return;
        }

        new CalendarNotification(context, DomainRegistry.getInstance()).refreshNotifications(true, true);

    }

    private void handleMailUpdateNotifications(Context context, Intent intent) {
        if (!TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_MAIL_UPDATE_NOTIFICATIONS", intent.getAction())) {
            return;
        }

        MailNotificationIntentService.startService(context);
    }

    /**
     * Needs no Context because the settings come from the registry's preference repositories.
     */
    private void handleMailDeleteNotifications(Intent intent) {
        if (!TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_MAIL_DELETE_NOTIFICATIONS", intent.getAction())) {
            return;
        }

        final MailNotificationSettings mailSettings =
                DomainRegistry.getInstance().getPreferenceRepositories().mailNotification();
        mailSettings.setNotifying(false);
        // Stores whole seconds and drops the remainder, for example 12,345 ms becomes 12.
        mailSettings.setLastClearedTime(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    }

    private void handleCalendarEventAlarm(Context context, Intent intent) {
        if (!TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_EVENT_ALARM", intent.getAction())) {
            return;
        }
        // The whole intent is handed on, so any extras set by the scheduler reach the reminder
        // handling.
        new CalendarNotification(context, DomainRegistry.getInstance()).handleReminder(intent);
    }

    private void handleCalendarSummaryAlarm(Context context, Intent intent) {
        if (!TextUtils.equals("jp.co.weltalin.android.yjtop.ACTION_CALENDAR_SUMMARY_ALARM", intent.getAction())) {
            return;
        }
        new CalendarNotification(context, DomainRegistry.getInstance()).handleSummary(intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The handler order does not matter for correctness, because each action string matches
        // only one handler.
        handleBootOrPackageReplaced(context, intent.getAction());
        handleCalendarUpdateNotifications(context, intent);
        handleCalendarEventAlarm(context, intent);
        handleCalendarSummaryAlarm(context, intent);
        handleMailUpdateNotifications(context, intent);
        handleMailDeleteNotifications(intent);
    }
}
