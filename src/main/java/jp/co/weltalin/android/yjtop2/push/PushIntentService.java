/*
 * Handles GCM events. A registration hooks up the token listener and starts a token upload. Each
 * message is validated, compared with the last one seen, saved and then displayed. Dialog-mode
 * messages that arrive with the screen off open NotificationDialogActivity. All others become a
 * system notification under one of three rotating IDs; tapping it sends the push-notification
 * broadcast. Each notification also gets an alarm that starts CancelNotificationService after
 * NOTIFICATION_VALID_TIME.
 */
package jp.co.weltalin.android.yjtop2.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.common.YjTopAlarmManager;
import jp.co.weltalin.android.yjtop.preferences.YJASharedPreferencesHelper;
import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver;
import jp.co.weltalin.android.yjtop.utils.YJANotificationUtils;
import jp.co.weltalin.android.yjtop2.receiver.PushTokenListener;
import jp.co.weltalin.android.yjtop2.service.CancelNotificationService;
import jp.co.weltalin.android.yjtop2.service.DataUpdaterService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCMサービスからの通知を受け取るIntentServiceです。 GCMサービスからIntentが送られるとこのIntentServiceのonMessageが動きます。
 */
public class PushIntentService extends GCMBaseIntentService {

    private static final String TAG = PushIntentService.class.getSimpleName();

    private static final YJASharedPreferencesHelper sPref = YJASharedPreferencesHelper
            .getInstance();

    /**
     * 12 × 60 × 60 × 1000 = 43,200,000 ms, so a shown notification is scheduled for cancellation
     * twelve hours later.
     */
    private static final int NOTIFICATION_VALID_TIME = 12 * 60 * 60 * 1000;

    /**
     * 通知に設定するID<br>
     * 通知の個数分だけのIDを指定。
     */
    public static final int[] PUSH_NOTIFICATION_ID = {
        6666, 6667, 6668
    };
    /** 受け取るPushのメッセージ */
    private static final String PUSH_PARAM_MESSAGE = "message";
    /** 受け取るPushのリンクURL */
    private static final String PUSH_PARAM_URL = "url";
    /** 受け取るPushのタイプ */
    private static final String PUSH_PARAM_TYPE = "type";
    /** 受け取るPushのSpaceID */
    private static final String PUSH_PARAM_SPACEID = "spaceid";
    /** 受け取るPushの表示モード */
    private static final String PUSH_PARAM_MODE = "mode";
    /** 受け取るPushのタイプ：ダイアログ */
    private static final int PUSH_DISPLAY_MODE_DIALOG = 1;
    /** 受け取るPushのタイプ：Notification */
    @SuppressWarnings("unused")
    private static final int PUSH_DISPLAY_MODE_NOTIFICATION = 0; // 0またはダイアログモードでない場合
    /** 通知を消すためのIntentに付加するパラメータ */
    public static final String PUSH_PARAM_NOTIFICATION_ID = "notification_id";

    public PushIntentService() {
        // Passes the sender ID to the GCM base class.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onError(Context context, String error) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Intentからパラメータを取得
        String message = intent.getStringExtra(PUSH_PARAM_MESSAGE);
        String spaceId = intent.getStringExtra(PUSH_PARAM_SPACEID);
        String urlString = intent.getStringExtra(PUSH_PARAM_URL);
        String type = intent.getStringExtra(PUSH_PARAM_TYPE);
        int mode;
        try {
            // A missing or non-numeric mode drops the message, because Integer.parseInt also
            // throws NumberFormatException for null.
            mode = Integer.parseInt(intent.getStringExtra(PUSH_PARAM_MODE));
        } catch (NumberFormatException e) {
            return;
        }

        // スライドサーチ更新ページのURLは案内ページへ置き換える
        if ("http://promo.example/app/slidesearch/update.html"
                .equals(urlString)) {
            urlString = "http://promo.example/app/slidesearch/info.html?type=push";
        }

        // Message, space ID, url and type must all be non-empty. If any is missing, the message is
        // dropped before any stored state is touched.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(spaceId)
                || TextUtils.isEmpty(urlString) || TextUtils.isEmpty(type)) {
            return;
        }

        // データを取得し、最新のデータと比較
        if (isLocalWarning(getPushType(intent))) {
            if (equalLastMessage(message)) {
                return;
            }

        } else {
            if (equalLastSpaceId(spaceId)) {
                return;
            }
        }
        // 異なれば保存
        sPref.setPushNotificationBeforeMessage(message);
        sPref.setPushNotificationBeforeSpaceId(spaceId);

        // Push通知がONに設定されているかチェック
        if (!sPref.isPushEnable()) {
            return;
        }

        // ダイアログモードでスクリーンがOFFの場合はダイアログ表示
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The dialog is used only when mode is 1 and the screen is off. Mode 1 with the screen on,
        // or any other number, produces a notification.
        if (mode == PUSH_DISPLAY_MODE_DIALOG && !powerManager.isScreenOn()) {
            displayDialog(context, message, urlString, spaceId);

            // それ以外は通知表示
        } else {
            int notificationId = getNotificationId();
            PendingIntent intentNotify = getPendingIntent(context,
                    notificationId, urlString, spaceId);
            displayNotification(context, notificationId, message, intentNotify);
        }
    }

    /**
     * プッシュタイプを取得
     *
     * @param intent
     * @return プッシュタイプ
     */
    private String getPushType(Intent intent) {
        return intent.getStringExtra(PUSH_PARAM_TYPE);
    }

    /**
     * 地域警報のPushかを判定
     *
     * @param type
     * @return 地域警報ならtrue
     */
    private boolean isLocalWarning(String type) {
        // A type string that is not a JSON object makes the constructor throw, and that counts as
        // not a local warning.
        try {
            JSONObject jsonObject = new JSONObject(type);
            if (jsonObject.has("localWarning")) {
                return true;
            }
            return false;

        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * messageが異なればfalseを返す
     *
     * @param messageLast
     * @return 前回と同じならtrue
     */
    private boolean equalLastMessage(String messageLast) {
        String messageBefore = sPref.getPushNotificationBeforeMessage();
        // TextUtils.equals is null-safe, so a null stored value simply compares unequal to the
        // non-empty message.
        return TextUtils.equals(messageLast, messageBefore);
    }

    /**
     * SpaceIdが異なればfalseを返す
     *
     * @param spaceIdLast
     * @return 前回と同じならtrue
     */
    private boolean equalLastSpaceId(String spaceIdLast) {
        String spaceIdBefore = sPref.getPushNotificationBeforeSpaceId();
        return TextUtils.equals(spaceIdLast, spaceIdBefore);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Adds the push-token listener to DataStoreReceiver under key -905 before performPushToken
        // starts the upload.
        DataStoreReceiver.addListener(-905, PushTokenListener.getPushTokenListener());
        DataUpdaterService.performPushToken();
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // nothing
    }

    /**
     * ダイアログ表示<br>
     *
     * @param context
     * @param message
     * @param param
     * @param spaceId
     */
    private void displayDialog(Context context, String message, String param, String spaceId) {
        // NotificationDialogActivityを起動するためのIntentを生成
        Intent intent = new Intent(context, NotificationDialogActivity.class);
        intent.putExtra("EXTRA_PUSH_MESSAGE", message);
        intent.putExtra("EXTRA_PUSH_PARAM", param);
        intent.putExtra("EXTRA_PUSH_SPACEID", spaceId);
        // An activity started from a service context needs NEW_TASK. Adding MULTIPLE_TASK starts
        // the dialog in a new task each time, rather than bringing an existing one forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    /**
     * 通知表示<br>
     *
     * @param context
     * @param notificationId
     * @param message
     * @param intent
     */
    private void displayNotification(Context context, int notificationId,
            String message, PendingIntent intent) {

        YJANotificationUtils.sendNotification(context,
                R.drawable.ic_notification, message,
                R.drawable.information_3, message, getString(R.string.push_notification_title),
                sPref.isVibrationEnable(), true, intent,
                notificationId);

        // Each shown notification schedules its own cancellation, NOTIFICATION_VALID_TIME from
        // now.
        cancelNotification(context, notificationId);
    }

    /**
     * 通知に使用するIDを取得<br>
     *
     * @return 通知ID
     */
    private int getNotificationId() {

        int resultId = 0;
        // The stored index grows by one per push and is wrapped on read. For example, a stored 4
        // gives 4 % 3 = 1, so ID 6667 is used and 2 is saved for the next call.
        int index = sPref.getPushNextNotificationIndex();

        // 配列の長さを超えた場合は0に戻す
        index %= PUSH_NOTIFICATION_ID.length;

        // IDを取得
        resultId = PUSH_NOTIFICATION_ID[index];

        // 次の通知IDのインデックスを保存
        sPref.setPushNextNotificationIndex(index + 1);

        return resultId;
    }

    /**
     * 通知を処理するIntentを取得<br>
     *
     * @param context
     * @param notificationId
     * @param uridata
     * @param spaceId
     * @return 通知用のPendingIntent
     */
    private PendingIntent getPendingIntent(Context context,
            int notificationId, String uridata, String spaceId) {

        // Matches the broadcast that NotificationDialogActivity's Open button sends.
        Intent intent = new Intent("jp.co.weltalin.android.yjtop.ACTION_PUSH_NOTIFICATION");
        intent.setType("text/plain");
        intent.putExtra("EXTRA_PUSH_PARAM", uridata);
        // PendingIntent matching ignores extras, so using the notification ID as the request code
        // is what gives each of the three IDs its own PendingIntent.
        intent.putExtra("EXTRA_PUSH_SPACEID", spaceId);

        // 通知IDごとに一度だけ使えるPendingIntentを作成し、内容は最新のIntentで更新する
        return PendingIntent.getBroadcast(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 指定IDの通知を一定時間後に消す
     *
     * @param context
     * @param notificationId
     */
    private void cancelNotification(Context context, int notificationId) {
        Intent intent = new Intent(context, CancelNotificationService.class);
        intent.putExtra(PUSH_PARAM_NOTIFICATION_ID, notificationId);

        // Also keyed by notification ID, so when a new push reuses an ID, that ID's single cancel
        // PendingIntent is updated rather than a second one being added.
        PendingIntent pending = PendingIntent.getService(context,
                notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        setAlarmManager(context, pending, System.currentTimeMillis()
                + NOTIFICATION_VALID_TIME);
    }

    /**
     * アラームセット<br>
     *
     * @param context
     * @param pending
     * @param triggerAtTime
     */
    private void setAlarmManager(Context context, PendingIntent pending,
            long triggerAtTime) {

        YjTopAlarmManager alarm = new YjTopAlarmManager(context);
        // Cancels any alarm already set for this PendingIntent before setting the new one, so a
        // reused ID keeps one alarm timed from its latest push.
        alarm.cancel(pending);
        // RTC does not wake the device, so an alarm that falls due while the device sleeps is
        // delivered at the next wake-up.
        alarm.set(AlarmManager.RTC, triggerAtTime, pending);
    }
}
