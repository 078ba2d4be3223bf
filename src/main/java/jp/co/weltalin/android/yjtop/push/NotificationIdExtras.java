package jp.co.weltalin.android.yjtop.push;

import android.content.Intent;

/**
 * The id of a push's notification, carried to its dialog so that the dialog's button can remove it.
 */
final class NotificationIdExtras {

    private static final String KEY = "notificationId";

    private NotificationIdExtras() {
    }

    static void put(Intent intent, int notificationId) {
        intent.putExtra(KEY, notificationId);
    }

    static int get(Intent intent) {
        return intent.getIntExtra(KEY, 0);
    }
}
