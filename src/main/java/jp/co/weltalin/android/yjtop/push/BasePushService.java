package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushDataToPushMessageMapper;

/**
 * The app's FCM service: each message that FCM hands over is read as a {@link PushMessage} and given
 * to {@link #onPushMessage}; a message that is no push message (no text, spaceid or url) is dropped.
 * New tokens arrive at {@link #onNewToken}.
 */
public abstract class BasePushService extends FirebaseMessagingService {

    /**
     * FCM's receiver queues each message for this service before starting it. A start by the app
     * itself (an intent naming this service, which is not exported, with the RECEIVE action) carries
     * the message in its own extras.
     */
    @Override
    protected Intent getStartCommandIntent(Intent intent) {
        Intent queued = super.getStartCommandIntent(intent);
        return queued != null ? queued : intent;
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        PushMessage message = new PushDataToPushMessageMapper().map(remoteMessage.getData());
        if (message != null) {
            onPushMessage(this, message);
        }
    }

    protected abstract void onPushMessage(Context context, PushMessage message);
}
