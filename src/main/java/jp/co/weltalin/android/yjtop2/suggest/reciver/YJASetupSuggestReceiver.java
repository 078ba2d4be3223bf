/*
 * Decides, on each received broadcast, whether to post a notification asking the user to finish
 * setup, and does that work on YJABackgroundHandler rather than in onReceive. Below API level 9,
 * or once the preferences say first boot has finished, the receiver disables its own component so
 * it stops receiving. Otherwise the first notice waits until 6 hours after the package's first
 * install, and later ones wait until 15 days after the last notice time. suggestSetupGuide saves
 * that time in shared preferences after posting. notify and cancelNotify use the same fixed
 * notification ID, so a new notice replaces the old one.
 */
package jp.co.weltalin.android.yjtop2.suggest.reciver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.utils.YJABackgroundHandler;

public class YJASetupSuggestReceiver extends BroadcastReceiver {

    /**
     * Six hours and fifteen days in milliseconds (21,600,000 and 1,296,000,000), compared against
     * System.currentTimeMillis().
     */
    private static final long _6Hours = 6 * 60 * 60 * 1000l;
    private static final long _15Days = 15 * 24 * 60 * 60 * 1000l;

    private static final String TAG = YJASetupSuggestReceiver.class.getSimpleName();

    /**
     * Shared preferences singleton that supplies the setup flag and the last notification time;
     * suggestSetupGuide writes the time back.
     */
    public static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();

    public static final String EXTRA_SETUP_SUGGEST = "EXTRA_SETUP_SUGGEST";

    // セットアップ案内通知のID
    private static final int NOTIFICATION_SUGGEST_ID = 2;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // バックグラウンド処理
        YJABackgroundHandler.execute(new Runnable() {

            @Override
            public void run() {

                // Stays true on the two early-exit paths; only the unfinished-setup branch clears
                // it, which keeps the receiver enabled for later checks.
                boolean disableReceiver = true;
                final PackageManager pkgMgr = context.getPackageManager();

                if (Build.VERSION.SDK_INT < 9) {
                    // API Level 9未満は何もしないので即終了する
                    disableReceiver = true;
                } else if (sPref.getFirstBootFinishedV2()) {
                    // セットアップしてたら終わり
                    disableReceiver = true;
                } else {
                    // セットアップ未完だった場合

                    long notificationLastTime = sPref.getSuggestNotificationLastTime();
                    // Zero means no notification was ever recorded. Example: for an install at
                    // time T, a broadcast at T+5h posts nothing, and one at T+6h or later posts.
                    if (notificationLastTime == 0) {
                        // 通知したことがないときは、初回インストールから6時間経過したら表示
                        try {
                            PackageInfo info = pkgMgr.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                            long firstInstallTime = info.firstInstallTime;
                            if (firstInstallTime + _6Hours <= System.currentTimeMillis()) {
                                suggestSetupGuide(context);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // If the package lookup fails, nothing is posted, but the receiver
                            // still stays enabled.
                            e.printStackTrace();
                        }
                    } else {
                        // 2回目以降は15日経過したら表示
                        if( notificationLastTime + _15Days <= System.currentTimeMillis() ){
                            // Example: after a notice on day 0, a broadcast on day 14 posts
                            // nothing, and one on day 15 or later posts again.
                            suggestSetupGuide(context);
                        }
                    }
                    disableReceiver = false;
                }

                if (disableReceiver) {
                    try {
                        // Disabling the component stops the system from delivering broadcasts to
                        // this receiver. DONT_KILL_APP keeps the process alive, and any failure is
                        // only printed.
                        pkgMgr.setComponentEnabledSetting(new ComponentName(context, YJASetupSuggestReceiver.class.getName())
                                , PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Builds the app's launch intent tagged with EXTRA_SETUP_SUGGEST=true and posts it under the
     * suggest ID. It then stores the current time, which switches the next check to the 15-day
     * rule.
     */
    public final void suggestSetupGuide(Context context) {
        final PackageManager pkgMgr = context.getPackageManager();
        Intent intent = pkgMgr.getLaunchIntentForPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra(EXTRA_SETUP_SUGGEST, true);

        int smallIcon = R.drawable.t_a1_2;
        int largeIcon = R.drawable.icon;

        String ticker = context.getString(R.string.suggest_setup_notify_ticker);
        String contentTitle = context.getString(R.string.app_name);
        String contentText = context.getString(R.string.suggest_setup_notify_ticker);

        notify(context, NOTIFICATION_SUGGEST_ID, largeIcon, smallIcon, ticker, contentTitle, contentText, intent);

        sPref.setSuggestNotificationLastTime(System.currentTimeMillis());
    }

    public static void notify(Context context, int notificationId, int largeIcon, int smallIcon, String tickerText, String title, String text, Intent intent) {

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID doubles as the request code, and FLAG_UPDATE_CURRENT makes a
        // re-posted notification carry the latest intent extras.
        PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setTicker(tickerText)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pi)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        notifyManager.cancel(notificationId);
        notifyManager.notify(notificationId, builder.build());
    }

    /**
     * Removes the setup notification posted by suggestSetupGuide, since both use
     * NOTIFICATION_SUGGEST_ID.
     */
    public static void cancelNotify(Context context) {

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.cancel(NOTIFICATION_SUGGEST_ID);
    }

}
