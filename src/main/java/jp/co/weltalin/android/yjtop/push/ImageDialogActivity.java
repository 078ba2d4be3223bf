/*
 * Starts a dialog-only activity for an image push message. Once the base activity hands over the
 * decoded message, it shows the image dialog fragment under the shared tag. The message travels as
 * a bundle extra and the notification ID through NotificationIdExtras.
 */
package jp.co.weltalin.android.yjtop.push;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper;

public class ImageDialogActivity extends PushDialogActivity {

    public static void start(@NonNull Context context, @NonNull PushMessage pushMessage, int notificationId) {
        Intent intent = new Intent(context, ImageDialogActivity.class);
        intent.putExtra("pushMessageBundle", new PushMessageToBundleMapper().map(pushMessage));
        NotificationIdExtras.put(intent, notificationId);
        // NEW_TASK lets this start from a non-activity context such as a service. Together with
        // MULTIPLE_TASK, each push opens in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void showPushDialog(int notificationId, @NonNull PushMessage pushMessage) {
        PushDialogFragment fragment = ImageDialogFragment.newInstance(notificationId, pushMessage);
        fragment.show(getSupportFragmentManager(), PushDialogActivity.TAG);
    }
}
