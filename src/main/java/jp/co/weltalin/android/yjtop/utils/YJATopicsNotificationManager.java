/*
 * Keeps a daily pair of RTC_WAKEUP broadcast alarms at the hour and minute stored in preferences:
 * one fires between 10 and 609 seconds early to start a topics fetch, and the other fires at the
 * set time to announce topics. Both alarms carry action-only intents, so they reach the single
 * static receiver that topicsNotifiyAlarmStart registers on the application context and
 * topicsNotifiyAlarmCancel unregisters under the same lock. The receiver does its work on the
 * background handler. It cancels everything when the preference is off, starts the fetch, or
 * announces topics through a status-bar notification or by opening the activity with a toast and
 * optional vibration.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import java.util.Random;

import jp.co.weltalin.android.common.YTime;
import jp.co.weltalin.android.common.YToast;
import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJTopActivity;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.YJADataArticleStore;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

/**
 * トピックス着信アラーム表示マネージャ<br>
 * 
 */
public class YJATopicsNotificationManager {
    static final String TAG = YJATopicsNotificationManager.class.getSimpleName();

    /**
     * Has no fields of its own; each broadcast reads the current preferences through sPref, so a
     * changed setting takes effect at the next alarm without registering again.
     */
    public static class TopicsNotifiyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The action is read on the calling thread and captured as a final local so the
            // background Runnable can branch on it.
            final String action = intent.getAction();
            // onReceive returns right after queuing this work and taking a screen-dim wake lock
            // with a 1000 ms timeout.
            YJABackgroundHandler.execute(new Runnable() {
                @Override
                public void run() {

                    // The preference is checked on every delivery, so an alarm that fires after
                    // the feature was turned off tears down both alarms and this receiver instead
                    // of notifying.
                    if (!sPref.isTopicsNotificationStart()) {
                        //アラーム解除
                        topicsNotifiyAlarmCancel();
                    } else if (TextUtils.equals(action, TOPICS_NOTIFIY_ACTION_PAFORM_SERVICE)) {
                        //トピックス取得
                        DataUpdaterService.performTopicsAll();
                    } else if (TextUtils.equals(action, TOPICS_NOTIFIY_ACTION_NOTIFY)) {
                        //トピックス着信
                        int type = sPref.getTopicsNotificationType();
                        // Any type other than 1 falls to the in-app branch, which opens the
                        // activity instead of posting a notification.
                        boolean vibration = sPref.isVibrationEnable();
                        //通知領域にトピックス着信を通知する
                        if (type == 1) {

                            //データベースからトピックスのトップを取得
                            final YJADataArticleStore.YJAModArticle article = YJADataArticleStore.getMediafeedArticleTop(1);

                            String str = "";
                            // With no top article in the database, a fixed empty-content string is
                            // shown instead of a title.
                            if (article == null) {
                                str = context.getString(R.string.notification_topics_content_empty);
                            } else {
                                // A title ABC becomes 「ABC」.
                                str = "「" + article.title + "」";
                            }
                            topicsNotifiy(context, vibration, str);
                        } else {//アプリ内にトピックス着信を通知する
                            //メインスレッドのハンドラで伝える
                            sForgroundHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //アプリを起動する
                                    Intent intent = getTopicsStartIntent(context, 5);
                                    // Starting an activity from a receiver context works because
                                    // getTopicsStartIntent sets FLAG_ACTIVITY_NEW_TASK; the post
                                    // runs this and the toast on the main thread.
                                    context.startActivity(intent);
                                    YToast.showMes(context, R.string.notification_toast);
                                }
                            });

                            //バイブをならす
                            if (vibration) {
                                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                                        .vibrate(DEFAULT_VIBRATE_PATTERN, -1);
                            }
                        }
                    }
                }
            });

            ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    YJATopicsNotificationManager.TAG).acquire(1000);

        }
    }

    /** 通知ID */
    private static final int NOTIFYCATION_ID = 6;

    /** トピックス発行アクション */
    public static final String TOPICS_NOTIFIY_ACTION_PAFORM_SERVICE = "action_paform_service";

    /** 通知アクション */
    public static final String TOPICS_NOTIFIY_ACTION_NOTIFY = "action_notify";

    /** リクエストコード */
    public static final int TOPICS_NOTIFY_REQCODE_PAFORM_SERVICE = 100;
    /**
     * The distinct request codes 100 and 101 keep the two broadcast PendingIntents apart;
     * cancelling depends on rebuilding them with the same codes and actions.
     */
    public static final int TOPICS_NOTIFY_REQCODE_NOTIFY = 101;

    /**
     * トピックス通知種別を示す拡張データキー
     */
    public static final String EXTRA_TOPICS_NOTIFY_TYPE = "topics_notify_type";

    /**
     * アクティビティから呼ばれたことを示す拡張データ値
     */
    public static final int TOPICS_NOTIFIY_TYPE_ACTIVITY = 0;

    /**
     * 通知Serviceから呼ばれたことを示す拡張データ値
     */
    public static final int TOPICS_NOTIFIY_TYPE_NOTIFYSEARVICE = 1;

    /**
     * 10分（秒）
     */
    private final static int ONE_MINITUS = 60 * 10;

    /**
     * 通知着信アラーム設定
     */
    public static final void topicsNotifiyAlarmStart() {
        Context context = YJAApplication.getAppContext();
        // The lock and the null check make registration happen once, even when start runs
        // repeatedly or from several threads.
        synchronized (mLockReciver) {
            if (mReciver == null) {
                mReciver = new TopicsNotifiyBroadcastReciver();
                // ブロードキャストレシーバーに通知用Actionを登録
                IntentFilter filter = new IntentFilter();
                filter.addAction(TOPICS_NOTIFIY_ACTION_PAFORM_SERVICE);
                filter.addAction(TOPICS_NOTIFIY_ACTION_NOTIFY);
                // Registered on the application context, which is the same context
                // topicsNotifiyAlarmCancel uses to unregister.
                context.getApplicationContext().registerReceiver(mReciver, filter);
            }
        }

        YjTopAlarmManager alarmManager = new YjTopAlarmManager(context);
        // These must equal the PendingIntents built in topicsNotifiyAlarmCancel (same action,
        // request code and broadcast type) for cancel to find them.
        PendingIntent notifiyPaformPending = getBroadcastPendingIntent(context,
                TOPICS_NOTIFIY_ACTION_PAFORM_SERVICE, TOPICS_NOTIFY_REQCODE_PAFORM_SERVICE);
        PendingIntent notifiyPending = getBroadcastPendingIntent(context,
                TOPICS_NOTIFIY_ACTION_NOTIFY, TOPICS_NOTIFY_REQCODE_NOTIFY);

        // Starts from the current local time and overwrites hour, minute and second; normalize
        // recomputes the derived fields.
        YTime time = YTime.getNow();
        int hour = sPref.getTopicsNotificationTimeHour();
        int minutes = sPref.getTopicsNotificationTimeMinutes();

        //時間を設定する
        time.hour = hour;
        time.minute = minutes;
        time.second = 0;
        time.normalize();

        long timeMillis;

        //時間が過ぎていたら次の日に設定する
        if (System.currentTimeMillis() < time.toMillis()) {
            timeMillis = time.toMillis();
        } else {
            time.monthDay += 1;
            time.normalize();

            timeMillis = time.toMillis();
        }

        //0-10分のランダムな値を取得
        int randNum = new Random().nextInt(ONE_MINITUS) + 10;

        // 一旦アラーム停止
        alarmManager.cancel(notifiyPaformPending);
        // randNum is nextInt(600) + 10, so it lies between 10 and 609 seconds. With a 07:30 target
        // and randNum 100, the fetch alarm starts at 07:28:20 and the notify alarm at 07:30:00,
        // and both repeat every INTERVAL_DAY.
        alarmManager.cancel(notifiyPending);

        //トピック情報を取得する
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (timeMillis - (randNum * 1000)),
                AlarmManager.INTERVAL_DAY, notifiyPaformPending);
        //トピックス着信をする
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, timeMillis, AlarmManager.INTERVAL_DAY,
                notifiyPending);
    }

    /**
     * PendingIntentを作成する
     * 
     * @param context
     * @param action
     * @param reqCode
     * @return
     */
    private static final PendingIntent getBroadcastPendingIntent(Context context, String action,
            int reqCode) {
        // The intent has an action but no component, so delivery relies on the runtime filter
        // registered in topicsNotifiyAlarmStart matching that action.
        Intent notifiyIntent = new Intent();
        notifiyIntent.setAction(action);

        // FLAG_UPDATE_CURRENT returns the existing PendingIntent for an equal action and request
        // code, which is what lets cancel match the scheduled one.
        return PendingIntent.getBroadcast(context, reqCode, notifiyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The receiver's background work also calls this when the preference is off; the null check
     * under the lock makes a second call skip unregistering.
     */
    public static final void topicsNotifiyAlarmCancel() {
        Context context = YJAApplication.getAppContext();
        YjTopAlarmManager alarmManager = new YjTopAlarmManager(context);

        PendingIntent notifiyPaformPending = getBroadcastPendingIntent(context,
                TOPICS_NOTIFIY_ACTION_PAFORM_SERVICE, TOPICS_NOTIFY_REQCODE_PAFORM_SERVICE);
        PendingIntent notifiyPending = getBroadcastPendingIntent(context,
                TOPICS_NOTIFIY_ACTION_NOTIFY, TOPICS_NOTIFY_REQCODE_NOTIFY);

        // アラーム停止
        alarmManager.cancel(notifiyPaformPending);
        alarmManager.cancel(notifiyPending);

        synchronized (mLockReciver) {
            if (mReciver != null) {
                context.getApplicationContext().unregisterReceiver(mReciver);
                mReciver = null;
            }
        }
    }

    /**
     * アプリ起動するインテントを作成する<br>
     * 
     * @param context
     * @param beaconid ビーコンID
     * @return 作成したインテント
     */
    static final Intent getTopicsStartIntent(Context context, int beaconid) {
        //アプリを起動する
        Intent intent = new Intent(context, YJTopActivity.class);
        intent.setAction("jp.co.weltalin.android.yjtop.ACTION_SHOW_TOPICS_LIST");
        // NEW_TASK lets a non-activity context start it, and CLEAR_TOP brings an existing
        // YJTopActivity forward and drops the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // The beaconid value goes into EXTRA_TOPICS_NOTIFY_TYPE; callers here pass 5 from the
        // in-app path and 4 from the notification path.
        intent.putExtra(EXTRA_TOPICS_NOTIFY_TYPE, beaconid);

        return intent;
    }

    static final void topicsNotifiy(Context context, boolean vibration, String content) {

        //アプリを起動するインテントを作成
        Intent intent = getTopicsStartIntent(context, 4);

        // Request code 101 is also used by the notify broadcast, but activity and broadcast
        // PendingIntents are kept apart by type; with flags 0 an existing matching PendingIntent
        // is reused as it is.
        PendingIntent pending = PendingIntent.getActivity(context, TOPICS_NOTIFY_REQCODE_NOTIFY,
                intent, 0);

        // content is passed twice, and NOTIFYCATION_ID 6 is fixed, so every topics notification
        // uses the same ID.
        YJANotificationUtils.sendNotification(context, R.drawable.icon, content,
                R.drawable.icon_notification_topics_title, content,
                context.getString(R.string.notification_topics_action), vibration, true, pending,
                NOTIFYCATION_ID);
    }

    /** バイブレーションパターン */
    final static long[] DEFAULT_VIBRATE_PATTERN = {
            0, 250, 250, 250
    };

    /** ブロードキャストレシーバ */
    private static TopicsNotifiyBroadcastReciver mReciver = null;
    /**
     * Guards mReciver across start and cancel, which may run on different threads.
     */
    private static final Object mLockReciver = new Object();

    /** メインスレッドで呼ぶ */
    static final Handler sForgroundHandler = YJAApplication.getForgroundHandler();
    /**
     * Read by the receiver for the on/off flag, type and vibration, and by topicsNotifiyAlarmStart
     * for the stored time.
     */
    static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper
            .getInstance();
}
