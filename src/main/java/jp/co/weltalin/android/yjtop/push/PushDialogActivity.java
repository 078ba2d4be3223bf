package jp.co.weltalin.android.yjtop.push;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BundleToPushMessageMapper;

/**
 * A see-through screen that shows a received push as a dialog over whatever is on the screen. Its
 * positive button opens the push's page, as a tap on its notification does, and removes the
 * notification; closing the dialog closes the screen.
 */
public abstract class PushDialogActivity extends AppCompatActivity
        implements PushDialogFragment.PushActionListener, DialogInterface.OnDismissListener {

    static final String TAG = "PushDialog";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("pushMessageBundle");
        if (bundle == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            showPushDialog(NotificationIdExtras.get(getIntent()), new BundleToPushMessageMapper().map(bundle));
        }
    }

    protected abstract void showPushDialog(int notificationId, @NonNull PushMessage pushMessage);

    @Override
    public void onPushAction(int notificationId, @NonNull PushMessage pushMessage) {
        NotificationManagerCompat.from(this).cancel(notificationId);
        startActivity(PendingIntentFactory.createIntent(this, pushMessage, "dialog"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
