package jp.co.weltalin.android.yjtop.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.servicelogger.CustomEvent;
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

/**
 * The push messages' logs (events of the service logger, like the calendar notifications'): a message
 * received (only when the message asks for it), a tap on a push dialog, and a message opened, with
 * where it was opened from.
 */
final class ApiRepository {

    private ApiRepository() {
    }

    static void onReceived(@NonNull PushMessage pushMessage) {
        if (!pushMessage.enableReceivedLog) {
            return;
        }
        ServiceLogger2.send(CustomEvent.create("push_recv", params(pushMessage, null)));
    }

    static void recordPushClick(@NonNull PushMessage pushMessage) {
        ServiceLogger2.send(CustomEvent.create("push_click", params(pushMessage, "dialog")));
    }

    static void handlePushMessage(@NonNull Context context, @NonNull PushMessage pushMessage, @Nullable String origin) {
        ServiceLogger2.send(CustomEvent.create("push_open", params(pushMessage, origin)));
    }

    private static HashMap<String, String> params(@NonNull PushMessage pushMessage, @Nullable String origin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("spaceid", pushMessage.spaceid);
        params.put("ult", pushMessage.ult);
        params.put("origin", origin);
        return params;
    }
}
