/*
 * Starts a dialog-only activity for a text push message and shows the plain dialog fragment under
 * the shared tag once the base activity passes in the decoded message. The message goes as a
 * bundle extra and the notification ID through NotificationIdExtras.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper;

public class NormalDialogActivity extends PushDialogActivity {

    public static void start(Context context, PushMessage pushMessage, int notificationId) {
        Intent intent = new Intent(context, NormalDialogActivity.class);
        intent.putExtra("pushMessageBundle", new PushMessageToBundleMapper().map(pushMessage));
        NotificationIdExtras.put(intent, notificationId);
        // NEW_TASK allows starting from a non-activity context. MULTIPLE_TASK gives each push its
        // own task instead of reusing an existing one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void showPushDialog(int notificationId, @NonNull PushMessage pushMessage) {
        PushDialogFragment fragment = NormalDialogFragment.newInstance(notificationId, pushMessage);
        fragment.show(getSupportFragmentManager(), PushDialogActivity.TAG);
    }
}
