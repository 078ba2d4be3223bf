package jp.co.weltalin.android.yjtop.push;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.yjtop.browser.BrowserIntents;
import jp.co.weltalin.android.yjtop.domain.browser.BrowserConsts;
import jp.co.weltalin.android.yjtop.domain.model.ShannonContentType;
import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.pacific.StayingTimeLog;
import jp.co.weltalin.android.yjtop.pacific.TopicsDetailActivity;
import jp.co.weltalin.android.yjtop.shannon.ArticleDetailActivity;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper;

/**
 * The content intent of a push notification: a topics message opens its topics page, an article
 * message its article, every other message opens its URL in the browser screen. The screens read the
 * message back from the "pushMessageBundle" extra and where it was opened from ("origin") and hand
 * them to {@link NotificationHelper#handlePushIntent}.
 */
final class PendingIntentFactory {

    private PendingIntentFactory() {
    }

    @NonNull
    static PendingIntent create(@NonNull Context context, int notificationId, @NonNull PushMessage pushMessage, @NonNull String from) {
        // One request code per notification, so each notification keeps its own message.
        return PendingIntent.getActivity(context, notificationId, createIntent(context, pushMessage, from),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @NonNull
    static Intent createIntent(@NonNull Context context, @NonNull PushMessage pushMessage, @NonNull String from) {
        Intent intent;
        if (pushMessage.openTarget == PushMessage.OpenTarget.SHANNON_TOPICS) {
            intent = TopicsDetailActivity.createIntent(context, pushMessage.topicsId, pushMessage.url, StayingTimeLog.Origin.PUSH.value);
        } else if (pushMessage.openTarget == PushMessage.OpenTarget.SHANNON_DETAIL) {
            // Back from an article opened by a push shows the home screen.
            intent = ArticleDetailActivity.createIntent(context, pushMessage.contentId, pushMessage.serviceId, pushMessage.articleId,
                    StayingTimeLog.Origin.PUSH.value, pushMessage.contentType == ShannonContentType.VIDEO, null);
            intent.putExtra("is_push", true);
        } else {
            intent = BrowserIntents.createIntent(context, pushMessage.url, BrowserConsts.From.EXTERNAL_PUSH.ordinal());
        }
        intent.putExtra("pushMessageBundle", new PushMessageToBundleMapper().map(pushMessage));
        intent.putExtra("origin", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
