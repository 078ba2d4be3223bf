/*
 * Builds the plain-text push dialog: app icon and name, the message body, and the shared positive
 * and negative buttons. newInstance stores what the base class decodes before calling
 * createDialog.
 */
package jp.co.weltalin.android.yjtop.push;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.PushMessageToBundleMapper;

public class NormalDialogFragment extends PushDialogFragment {

    public static PushDialogFragment newInstance(int notificationId, @NonNull PushMessage pushMessage) {
        Bundle args = new Bundle();
        // Keys must match those read in PushDialogFragment.onCreateDialog.
        args.putInt("notificationId", notificationId);
        args.putBundle("pushMessageBundle", new PushMessageToBundleMapper().map(pushMessage));

        PushDialogFragment fragment = new NormalDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Dialog createDialog(int notificationId, @NonNull PushMessage pushMessage) {
        // Same buttons as the image variant; only the body differs, set as a message here instead
        // of a custom view.
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(getString(R.string.app_name))
                .setMessage(pushMessage.message)
                .setPositiveButton(R.string.push_dialog_positive, createPositiveListener(notificationId, pushMessage))
                .setNegativeButton(R.string.push_dialog_negative, createNegativeListener(pushMessage))
                .create();
    }
}
