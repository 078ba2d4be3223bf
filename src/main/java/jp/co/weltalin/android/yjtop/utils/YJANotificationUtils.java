/*
 * Posts a general notification with caller-supplied icons, texts, tap intent and ID. Unlike the
 * mail notification, it sets a large icon decoded from lIcon, is not ongoing, and can optionally
 * dismiss itself on tap.
 */
package jp.co.weltalin.android.yjtop.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;

import jp.co.weltalin.android.yjtop2.utils.VibrationUtil;

/**
 * 通知用のユーティリティクラス。
 */
public class YJANotificationUtils {

    @SuppressWarnings("unused")
    private static final String TAG = YJANotificationUtils.class.getSimpleName();

    /**
     * 通知バーにNotificationを表示します。
     * @param ctx
     * @param isVibration trueの場合バイブを表示する。<br />falseの場合表示しない
     */
    public static final void sendNotification(final Context ctx, final int mIcon,
                                               final String mTicker, final int lIcon,
                                               final String title, final String subTitle,
                                               final boolean isVibration, final boolean isCancelableRemove,
                                               final PendingIntent intent, int notifyNoticeId) {
        NotificationManager nManager
            = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Builder nBuilder = new NotificationCompat.Builder(ctx)
        .setTicker(mTicker)
        .setSmallIcon(mIcon)
        .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), lIcon))
        .setContentText(subTitle)
        .setContentTitle(title)
        .setContentIntent(intent)
        .setWhen(System.currentTimeMillis());

        if (isCancelableRemove) {
            // Auto-cancel removes the notification when the user taps it.
            nBuilder.setAutoCancel(true);
        }

        if (isVibration) {
            nBuilder.setVibrate(VibrationUtil.DEFAULT_VIBRATE_PATTERN);
        }
        // Posting again with the same notifyNoticeId replaces the existing notification.
        nManager.notify(notifyNoticeId, nBuilder.build());
    }
}
