/*
 * Handles incoming push messages. A message due within the next day is handed to BreakPointPush
 * for scheduling when delayed push is enabled, and any message not scheduled is shown at once.
 * Immediate display picks a path by message type: a dialog plus a notification, an image dialog
 * loaded through PushImageLoader, a reservation notification, or a plain notification with an
 * optional image. It also sends the registration message id to the server and records success in
 * PushManager.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import java.util.Date;

import jp.co.weltalin.android.common.AppLog;
import jp.co.weltalin.android.stream.common.api.PushRegisterRequest;
import jp.co.weltalin.android.stream.common.push.BasePushReceivedService;
import jp.co.weltalin.android.stream.common.push.PushMessage;
import jp.co.weltalin.android.stream.common.volley.VolleyError;
import jp.co.weltalin.android.yjtop.followup.PushFollowUp;
import jp.co.weltalin.android.yjtop.setting.DelayedPushSetting;

public class PushReceivedService extends BasePushReceivedService {
    private PushManager helper;

    @Override
    public void onCreate() {
        super.onCreate();
        // onRegistered uses this helper, so it depends on onCreate having run first.
        helper = new PushManager(this);
    }

    @Override
    protected void onPushHandleMessage(Context context, PushMessage message) {
        AppLog.debug("onPushHandleMessage");
        // deliveryTime is compared against Date().getTime(), so it is treated as epoch
        // milliseconds.
        long delayTime = message.deliveryTime;
        if (isWithinDeliveryWindow(context, delayTime)) {
            BreakPointPush bp = BreakPointPush.getInstance();
            bp.setSchedule(message.pushId, message.deliveryTime);
            bp.setMessage(message);
            // When scheduling succeeds, BreakPointPush owns the message. If schedule returns
            // false, the code falls through and shows the push now, so a failed schedule still
            // displays it.
            if (bp.schedule(context, BreakPointPush.class)) {
                return;
            }
        }
        dispatchPush(context, message);
    }

    /**
     * An id is taken from NotificationIdGenerator before branching, so type 99 advances the
     * generator even though it passes its own default id. The follow-up runs after display, for
     * any type, when followUpFlag is 1.
     */
    protected static void dispatchPush(Context context, PushMessage message) {
        int notificationId = NotificationIdGenerator.next(context);
        if (message.type == 1) {
            showDialogOrNotification(context, message, notificationId);
        } else if (message.type == 2) {
            showImagePush(context, message, notificationId);
        } else if (message.type == 99) {
            showReservationNotification(context, message, 9999);
        } else {
            // Every type other than 1, 2 or 99 lands here, including unknown values.
            showNotificationWithImage(context, message, notificationId);
        }

        if (message.followUpFlag == 1) {
            PushFollowUp.run(context);
        }
    }

    /**
     * Example with now = T: a delivery time of T + 2 h is inside the window, and the result
     * follows DelayedPushSetting. A delivery time of T + 25 h, exactly T, or any past time returns
     * false, so the message is shown immediately.
     */
    private static boolean isWithinDeliveryWindow(Context context, long delayTime) {
        long nowMillis = new Date().getTime();
        // The product is 86,400,000, which fits in an int, so it does not overflow before being
        // widened to long.
        long oneDayMillis = 24 * 60 * 60 * 1000;
        if (delayTime > nowMillis && (nowMillis + oneDayMillis) > delayTime) {
            // 1日以内はディレイ受信
            return DelayedPushSetting.isEnabled(context);
        }
        return false;
    }

    private static void showDialogOrNotification(Context context, PushMessage message, int notificationId) {
        if (!isScreenOn(context)){
            // スクリーンONの時はDialogを表示しない
            NormalDialogActivity.start(context, message, notificationId);
        }
        // The notification is posted whether or not the dialog was started.
        NotificationHelper.show(context, notificationId, message, 1);
    }

    private static void showImagePush(Context context, PushMessage message, int notificationId) {
        // With no image URL, the image push shows the normal dialog and notification at once, the
        // same outcome as a failed image load.
        if (TextUtils.isEmpty(message.imageUrl)) {
            NormalDialogActivity.start(context, message, notificationId);
            NotificationHelper.show(context, notificationId, message, 2);
            return;
        }
        PushImageLoader loader = PushImageLoader.getInstance(context);
        PushImageCallback callback = createImageCallback(context, message, notificationId, 2);
        loader.load(message.imageUrl, callback);
    }

    private static void showNotificationWithImage(Context context, PushMessage message, int notificationId) {
        if (TextUtils.isEmpty(message.imageUrl)) {
            NotificationHelper.show(context, notificationId, message, 2);
            return;
        }
        PushImageLoader loader = PushImageLoader.getInstance(context);
        PushImageCallback callback = createNotificationCallback(context, message, notificationId, 2);
        loader.load(message.imageUrl, callback);
    }

    private static void showReservationNotification(Context context, PushMessage message, int defaultId) {
        // Example: a url with ?reservationid=42 gives id 42. A value of 0, a negative number, a
        // non-numeric value, or a missing parameter keeps defaultId, which dispatchPush passes as
        // 9999. A missing parameter works because getQueryParameter returns null and parseInt
        // throws NumberFormatException on null.
        Uri uri = Uri.parse(message.url);
        String idStr = uri.getQueryParameter("reservationid");
        int id = defaultId;
        try {
            int tryId = Integer.parseInt(idStr);
            if (tryId > 0) id = tryId;
        } catch (NumberFormatException ignored) {}
        NotificationHelper.showReservation(context, id, message, 2, true);
    }

    private static PushImageCallback createImageCallback(final Context context, final PushMessage message, final int notificationId, final int notificationType) {
        return new PushImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                ImageDialogActivity.start(context, message, notificationId);
                NotificationHelper.show(context, notificationId, message, notificationType);
            }

            @Override
            public void onError(VolleyError error) {
                // ImageLoadが失敗した場合はNormalDialogを出す
                NormalDialogActivity.start(context, message, notificationId);
                NotificationHelper.show(context, notificationId, message, notificationType);
            }
        };
    }

    private static PushImageCallback createNotificationCallback(final Context context, final PushMessage message, final int notificationId, final int notificationType) {
        return new PushImageCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // Both outcomes post the same notification.
                NotificationHelper.show(context, notificationId, message, notificationType);
            }

            @Override
            public void onError(VolleyError error) {
                NotificationHelper.show(context, notificationId, message, notificationType);
            }
        };
    }

    @Override
    protected void onRegistered(Context context, String messageId) {
        // The device is marked registered only when the server request for this message id reports
        // success through execute().
        if (isSubscribed(messageId)) {
            helper.setRegistered();
        }
    }

    private boolean isSubscribed(String messageId) {
        // The request combines the configured service id with the message id passed to
        // onRegistered.
        PushRegisterRequest settings = PushSettingsHolder.createServerRegisterRequest(this, PushSettingsHolder.getConfig().getServiceId(), messageId);
        return settings.execute();
    }

    @Override
    protected void onUnregistered(Context context, String message) {
        // no-op
    }

    @Override
    protected void onError(Context context, String message) {
        // no-op
    }

    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn;
        // isInteractive exists from API 20 (KITKAT_WATCH), so older devices fall back to
        // isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isInteractive();
        }
        else {
            screenOn = powerManager.isScreenOn();
        }
        return screenOn;
    }
}
