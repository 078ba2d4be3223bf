/*
 * Receives push messages and push token updates from the base push service. Each message goes
 * through handleMessage, which chooses a notification style from the message mode under a fresh
 * notification id. It then may refresh the menu badge, store the push send time as the push-list
 * badge time, and pass the message on to ApiRepository. A new token is reported twice, as an
 * opt-in registration and a push-type sync, and then saved. The token path uses pushClient, which
 * onCreate assigns, so onCreate must run before onNewToken.
 */
package jp.co.weltalin.android.yjtop.push;

import jp.co.weltalin.android.yjtop.application.push.PushService;

import android.content.Context;
import android.os.PowerManager;

import jp.co.weltalin.android.yjtop.domain.auth.LoginService;
import jp.co.weltalin.android.yjtop.domain.model.MenuBadgeType;
import jp.co.weltalin.android.yjtop.domain.push.PushMessage;

import jp.co.weltalin.android.yssens.YSSensPvRequest;

import jp.co.weltalin.android.yjtop.AppSchedulers;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

public class PushReceivedIntentService extends BasePushService {

    private PushService pushClient;

    public static void handleMessage(Context context, PushMessage intent) {
        // One id is passed to both the dialog activity and the notification, so the two refer to
        // the same push.
        int id = DomainRegistry.nextNotificationId();

        // TOPLINE_DIALOG uses MAX priority and may open a dialog. IMAGE_DIALOG waits for images to
        // load first. Every other mode only shows a notification.
        switch (intent.mode) {
            case TOPLINE_DIALOG:
                notifyUrgent(context, intent, id);
                break;
            case IMAGE_DIALOG:
                notifyWithImage(context, intent, id);
                break;
            default:
                notifyNormal(context, intent, id);
                break;
        }

        if (intent.badge) {
            new MenuBadgeUpdater(context).update();
        }

        // A send time of zero or less means none was supplied. The time is stored per user, with a
        // null user space when logged out.
        if (intent.pushSendTime > 0) {
            LoginService loginService = DomainRegistry.getInstance().getLoginService();
            String userSpace = loginService.isLoggedIn() ? loginService.getYid2() : null;
            DomainRegistry.getInstance().getPreferenceRepositories().home()
                    .saveBadgeUpdateTime(MenuBadgeType.PUSH_LIST, userSpace, intent.pushSendTime);
        }

        ApiRepository.onReceived(intent);
    }

    private void reportLogged(String token) {
        // Both the result and any error go to no-op handlers, so a failed sync is silently
        // dropped.
        pushClient.syncPushTypesIfEnabled(token).subscribeOn(AppSchedulers.io())
                .subscribe(PushReceivedIntentService::ignore, PushReceivedIntentService::ignore);
    }

    private static void notifyWithImage(Context context, PushMessage message, int notId) {
        // The callback receives the loaded images. A null main image falls back to the plain
        // dialog, and the notification is shown either way with whatever images arrived.
        NotificationHelper.loadImages(message, (image, ongoingImage) -> {
            if (image != null) {
                ImageDialogActivity.start(context, message, notId);
            } else {
                NormalDialogActivity.start(context, message, notId);
            }
            NotificationHelper.showNotification(context, notId, message, NotificationHelper.Priority.DEFAULT,
                    image, ongoingImage);
        });
    }

    private static void notifyNormal(Context context, PushMessage message, int notId) {
        NotificationHelper.showWithImages(context, notId, message, NotificationHelper.Priority.DEFAULT);
    }

    private static void notifyUrgent(Context context, PushMessage message, int notId) {
        // 画面が消えている場合のみダイアログを表示する
        if (!isScreenOn(context)) {
            NormalDialogActivity.start(context, message, notId);
        }

        NotificationHelper.showWithImages(context, notId, message, NotificationHelper.Priority.MAX);
    }

    /**
     * A missing PowerManager counts as screen off, so an urgent push then opens the dialog.
     */
    private static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (powerManager == null) return false;

        return powerManager.isInteractive();
    }

    private void reportDelivered(String token) {
        // The value from getBcookie is sent as the device id together with the token.
        String deviceId = new YSSensPvRequest(this).getBcookie();
        pushClient.registerPushOptin(token, deviceId, 0).subscribe();
    }

    /**
     * No-op handlers that reportLogged uses for completion and for errors.
     */
    private static void ignore() {
    }

    private static void ignore(Object value) {
    }

    /**
     * Package-private, so other code in this package can supply a different client.
     */
    void setPushClient(PushService pushClient) {
        this.pushClient = pushClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setPushClient(new PushService(DomainRegistry.getInstance()));
    }

    @Override
    public void onNewToken(String newToken) {
        reportDelivered(newToken);
        reportLogged(newToken);
        // The token is saved after both reports have been started.
        DomainRegistry.getInstance().getPushRepository().saveToken(newToken);
    }

    @Override
    protected void onPushMessage(Context context, PushMessage message) {
        handleMessage(context, message);
    }
}
