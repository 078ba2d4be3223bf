/*
 * Singleton listener that turns web mail store results into notifications. A successful update
 * passes the article's count to mailNotification, or 0 when there is no article. A failure with
 * error id 7 or 4 stops the alarm and then sends a login notification or cancels the notification.
 * Unlike the push listeners, it never removes itself from DataStoreReceiver.
 */
package jp.co.weltalin.android.yjtop2.receiver;

import jp.co.weltalin.android.yjtop.provider.DataStoreReceiver.OnStoreChangeListener;
import jp.co.weltalin.android.yjtop.utils.YJAMailNotificationUtils;
import jp.co.weltalin.android.yjtop2.model.ErrorModel;
import jp.co.weltalin.android.yjtop2.model.UpsMailArticle;
import jp.co.weltalin.android.yjtop2.provider.UpsMailProvider;

/**
 * ウェブメールの通知に関する Listener.
 *
 */
public class UpsMailNotificationListener implements OnStoreChangeListener {

    private static final UpsMailNotificationListener sListener;

    static {
        sListener = new UpsMailNotificationListener();
    }

    public static UpsMailNotificationListener getUpsMailNotificationListener() {
        return sListener;
    }

    /**
     * Private, so getUpsMailNotificationListener is the only source of an instance.
     */
    private UpsMailNotificationListener() {
    }

    @Override
    public void onStoreStartUpdate(int id) {
        // Nothing to do.
    }

    @Override
    public void onStoreChange(int id) {

        UpsMailArticle article = UpsMailProvider.getUpsMailArticle();
        int count = 0;

        if (article != null) {
            count = article.count;
        }

        YJAMailNotificationUtils.mailNotification(count);
    }

    @Override
    public void onStoreFailed(int id, ErrorModel errorModel) {

        // A null error model or any error id other than 7 and 4 leaves the alarm and notifications
        // as they are.
        if (errorModel == null) {
            return;
        }

        if (errorModel.id == 7) {
            YJAMailNotificationUtils.stopAlarm();
            YJAMailNotificationUtils.sendLoginNotification();
        } else if (errorModel.id == 4) {
            YJAMailNotificationUtils.stopAlarm();
            YJAMailNotificationUtils.cancelNotification();
        }
    }
}
