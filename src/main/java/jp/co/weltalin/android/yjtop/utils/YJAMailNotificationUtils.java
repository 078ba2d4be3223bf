/*
 * Shows or clears one fixed-ID ongoing notification that opens the mail screen, and registers or
 * cancels a repeating broadcast alarm for mail checks. Preference flags drive both parts: the
 * notification-start flag decides whether anything is shown or scheduled, and the vibration flag
 * adds a vibrate pattern. mailNotification and sendLoginNotification both post through
 * sendNotification, and cancelNotification removes the same ID. startAlarm runs a settings
 * migration before it reads the flag, then cancels and re-registers the alarm. It uses the same
 * PendingIntent that stopAlarm builds, so both act on one alarm.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.YJAApplication;
import jp.co.weltalin.android.yjtop.YJABroadcastReceiver;
import jp.co.weltalin.android.yjtop.YJTopMailActivity;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop2.utils.VibrationUtil;

/**
 * Mail通知用のユーティリティクラス。
 */
public class YJAMailNotificationUtils {

    @SuppressWarnings("unused")
    private static final String TAG = YJAMailNotificationUtils.class.getSimpleName();
    /**
     * Shared helper used by the alarm and migration methods; mailNotification and
     * sendLoginNotification fetch their own local instance, which shadows this field.
     */
    private static final YJASharedPreferencesHelper sPref
                = YJASharedPreferencesHelper.getInstance();
    /**
     * Milliseconds in one minute; startAlarm multiplies its minute interval by this, e.g. 15
     * minutes gives 900000 ms.
     */
    private static final long MINITUS = 60 * 1000;
    /**
     * One ID is shared by notify and cancel, so a new mail or login notification replaces the one
     * already shown instead of stacking, and cancelNotification clears whichever is there.
     */
    private static final int  NOTIFY_ID = 0x0000001;

    /**
     * メール通知
     * @param count 0以外の場合通知を表示し、0の場合通知を消去する
     */
    public static final void mailNotification(final int count) {

        YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper
                .getInstance();

        boolean isNotice = sPref.getMailNotificationStart();
        @SuppressWarnings("unused")
        long period = sPref.getMailNotificationPeriod();
        boolean vibrationState = sPref.isVibrationEnable();
        Context ctx = YJAApplication.getAppContext();

        // Only zero counts as no mail, so any other count, negative included, shows the
        // notification when the flag is on. With the flag off, the notification is cancelled
        // whatever the count is.
        if (isNotice && count != 0) {
            sendMailNotification(ctx, vibrationState);
        } else {
            cancelNotification();
        }
    }

    /**
     * ログイン直後の通知。<br />
     * ログイン時に即メール通知が必要な場合に都度送信
     */
    public static final void sendLoginNotification() {

        YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper.getInstance();
        boolean mailNotice = sPref.getMailNotificationStart();
        boolean vibrationState = sPref.isVibrationEnable();

        if (mailNotice) {
            Context ctx = YJAApplication.getAppContext();

            // Uses its own message string, but the same icons, subtitle and notification ID as
            // sendMailNotification, so it replaces any mail notification already shown.
            String msg = ctx.getString(R.string.mail_notification_login);
            sendNotification(ctx, R.drawable.ic_tab_notifications_yjmail, msg,
                             R.drawable.ic_notifications_new_yjmail,
                             msg, ctx.getString(R.string.home_mail_mailbox_title),
                             vibrationState);
        }
    }

    /**
     * 通知バーにMail通知を表示します。<br />
     * 通知IDは固定。
     * @param ctx
     * @param isVibration trueの場合バイブを表示する。<br />falseの場合表示しない
     */
    private static final void sendMailNotification(final Context ctx,
                                                   final boolean isVibration) {
        // The same string serves as both ticker and content title.
        String msg = ctx.getString(R.string.mail_mailbox_title);
        sendNotification(ctx, R.drawable.ic_tab_notifications_yjmail, msg,
                         R.drawable.ic_notifications_new_yjmail,
                         msg, ctx.getString(R.string.home_mail_mailbox_title),
                         isVibration);
    }

    /**
     * 通知バーにメール画面を開くNotificationを表示します。
     * @param ctx
     * @param mIcon 通知バー表示アイコン
     * @param mTicker テロップ表示
     * @param lIcon 大アイコン（未使用）
     * @param title Notificationタイトル
     * @param subTitle Notificationサブタイトル
     * @param isVibration trueの場合バイブを表示する
     */
    private static final void sendNotification(final Context ctx, final int mIcon,
                                               final String mTicker, final int lIcon,
                                               final String title, final String subTitle,
                                               final boolean isVibration) {
        Intent intent =  new Intent(ctx, YJTopMailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from outside an activity context; CLEAR_TOP brings an
        // existing YJTopMailActivity forward by closing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A fixed request code with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent
        // for this intent and updates it in place rather than creating more.
        PendingIntent pIntent = PendingIntent.getActivity(ctx,
                                                          1000,
                                                          intent,
                                                          PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager nManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // lIcon is not applied here. Ongoing means the user cannot swipe the notification away, so
        // only cancelNotification removes it. OnlyAlertOnce keeps a re-post under the same ID from
        // alerting again while it is still shown.
        Builder nBuilder = new NotificationCompat.Builder(ctx)
                                           .setTicker(mTicker)
                                           .setSmallIcon(mIcon)
                                           .setContentTitle(title)
                                           .setContentText(subTitle)
                                           .setContentIntent(pIntent)
                                           .setWhen(System.currentTimeMillis())
                                           .setOnlyAlertOnce(true)
                                           .setOngoing(true);

        if (isVibration) {
            nBuilder.setVibrate(VibrationUtil.DEFAULT_VIBRATE_PATTERN);
        }
        nManager.notify(NOTIFY_ID, nBuilder.build());
    }

    /**
     * 通知を消去。
     */
    public static final void cancelNotification() {
        NotificationManager nManager
                    = (NotificationManager)YJAApplication.getAppContext()
                                                         .getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling is a no-op when nothing with this ID is showing.
        nManager.cancel(NOTIFY_ID);
    }

    /**
     * Alarmの登録。<br />
     * メール監視間隔はPrefから設定する。
     */
    public static final void startAlarm() {
        startAlarm(sPref.getMailNotificationPeriod());
    }

    /**
     * Alarmの登録。<br />
     * @param min メール監視間隔（分）
     */
    public static final void startAlarm(final long min) {
       // マイグレーション
        migrateSetting();

        // The migration runs first so that any opt-out it writes is already reflected in the flag
        // read here; it is re-checked on every call.
        boolean isNotice = sPref.getMailNotificationStart();
        if (isNotice) {
            Context ctx = YJAApplication.getAppContext();
            // Converts minutes to milliseconds, e.g. 30 gives 1800000; the first trigger comes one
            // full interval from now, and it then repeats at that interval.
            long delay = min * MINITUS;
            YjTopAlarmManager manager = new YjTopAlarmManager(ctx);

            // 登録済みのAlarmを解除してから再登録する
            PendingIntent pi = getMailCheckPendingIntent(ctx);
            manager.cancel(pi);
            manager.setRepeating(0, System.currentTimeMillis() + delay, delay, pi);
        }
    }

    /**
     * Alarmのキャンセル。
     */
    public static final void stopAlarm() {
        // Does not check the notification flag, so it cancels the alarm whether or not
        // notifications are on.
        Context ctx = YJAApplication.getAppContext();
        YjTopAlarmManager manager = new YjTopAlarmManager(ctx);
        manager.cancel(getMailCheckPendingIntent(ctx));
    }

    /**
     * SectionIDの周期取得ブロードキャスト送信用にPendingIntentを作成して返す。
     * @param ctx １）Activityのcontext
     *            ２）Application contextでも可
     * @return アクションとセクションIDをセットしたintentのPendingIntent
     */
    private static final PendingIntent getMailCheckPendingIntent(final Context ctx) {
        // PendingIntent matching ignores extras, so every call yields an intent equal to the one
        // registered earlier. With request code 0 and no flags, the existing PendingIntent is
        // returned, which is what lets cancel find the alarm.
        final Intent intent = new Intent(ctx.getApplicationContext(), YJABroadcastReceiver.class);
        intent.setAction("jp.co.weltalin.android.yjtop.ACTION_REFHRESH_SECTION_ID");
        intent.putExtra("EXTRA_SECTION_ID", -102);
        return PendingIntent.getBroadcast(ctx,
                                                      0 //リクエストコードは使用しない
                                                    , intent
                                                    , 0 //フラグは使用しない。
                                                    );
    }

    /**
     * 旧バージョンのYJTopの場合マイグレーション処理を実行し個別のFrCodeに応じて設定を書き換える。<br />
     * FR Codeは「lenovo_2014oct」「nec_2014oct」が該当し、メール通知のOptOutであることを意味する。<br />
     * <br />
     * マイグレーション条件:<br/>
     * 1. 旧バージョンのYJTopであること。<br />
     * 2. FR Codeが「lenovo_2014oct」または「nec_2014oct」であること。<br />
     */
    private static void migrateSetting() {
        // Migration applies only when the recorded previous version code is below 1018, e.g. 1017
        // with code "nec_2014oct" migrates, while 1018 or any later code skips it.
        final int oldVersion = sPref.getBeforeVersionCode();
        // 判定1
        if (oldVersion < 1018) {
            // Literal-first equals keeps the comparison working even when getFrCode returns null.
            YJADistribusionUtils du = new YJADistribusionUtils();
            String frCode = du.getFrCode("");
            // 判定2
            if ("lenovo_2014oct".equals(frCode)
                        || "nec_2014oct".equals(frCode)) {
                // マイグレーション処理実行
                sPref.migrateMailNotificationOptout();
            }
        }
    }
}
