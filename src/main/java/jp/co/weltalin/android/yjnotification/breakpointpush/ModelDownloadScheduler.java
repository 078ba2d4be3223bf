/*
 * Schedules a daily repeating alarm that broadcasts back to this receiver, which then asks
 * ModelDownloader to fetch model data. scheduleModelDownload picks or reuses a random offset
 * stored in BreakPointPreferences. scheduleAlarm adds that offset to a truncated base time and
 * registers the alarm through a PendingIntent. onReceive starts the download when the alarm's
 * action arrives.
 */
package jp.co.weltalin.android.yjnotification.breakpointpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Date;
import java.util.Random;

import jp.co.weltalin.android.yjnotification.breakpointpush.model.ModelDownloader;
import jp.co.weltalin.android.yjnotification.breakpointpush.preference.BreakPointPreferences;

/**
 * モデルデータをダウンロードするタイミングを制御するアラーム
 *
 * */
public class ModelDownloadScheduler extends BroadcastReceiver {

    static final String INTENT_ACTION_DL = "jp.co.weltalin.android.yjnotification.breakpointpush.model_dl";

    public static void scheduleModelDownload(Context context, boolean reschedule) {
        BreakPointPreferences pref = new BreakPointPreferences(context);
        long delay = pref.getModelDownloadDelay();
        // -1 marks an offset that has not been chosen yet. Otherwise the stored offset is reused,
        // so repeated calls keep the same alarm time unless reschedule is true.
        if (reschedule || delay == -1) {
            delay = randomDelay();
            pref.setModelDownloadDelay(delay);
        }

        scheduleAlarm(context, delay, INTENT_ACTION_DL);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (INTENT_ACTION_DL.equals(intent.getAction())) {
            downloadModel(context);
        }
    }

    static long randomDelay() {
        Random random = new Random();
        // Returns 0 to 86,399,999 ms, which is always an offset under 24 hours.
        return random.nextInt(86_400_000);
    }

    private void downloadModel(Context context) {
        ModelDownloader.getInstance().download(context);
    }

    private static void scheduleAlarm(Context context, long delay, String action) {

        Date now = new Date();

        // 基準日時にランダムな遅延を加えて開始時刻を決める
        long basedDate = org.apache.commons.lang3.time.DateUtils.truncate(now, 5).getTime();

        long startTime = basedDate + delay;

        // Example: if now is base + 50,000,000 ms and delay is 30,000,000 ms, the start time has
        // already passed and moves to base + 116,400,000 ms.
        if (startTime <= now.getTime()) {
            // 開始時刻を過ぎていれば翌日から開始する
            startTime += 86400000L;
        }

        AlarmManager mgr = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and an identical explicit intent give a matching PendingIntent on every
        // call, so a new alarm replaces the previous one instead of adding a second.
        PendingIntent pendingIntent = createPendingIntent(context.getApplicationContext(), 0, action);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // RTC alarms do not wake the device. From KitKat on, the inexact variant lets the
            // system batch the daily repeat.
            mgr.setInexactRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            mgr.setRepeating(AlarmManager.RTC, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    private static PendingIntent createPendingIntent(Context context, int reqCode, String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), ModelDownloadScheduler.class.getName()));
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
