/*
 * Base dialog fragment for push messages. onCreateDialog reads the notification ID and the message
 * bundle from the arguments, decodes the message and asks the subclass for the dialog. The
 * listeners built here report back to the hosting activity: the positive button calls onPushAction
 * when the activity implements PushActionListener, and every dismissal is passed on when it
 * implements OnDismissListener. The negative button only records a click, and only for a random
 * sample of taps.
 */
package jp.co.weltalin.android.yjtop.push;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.yjtop.domain.push.PushMessage;
import jp.co.weltalin.android.yjtop.domain.repository.mapper.BundleToPushMessageMapper;

public abstract class PushDialogFragment extends DialogFragment {

    /**
     * The hosting activity implements this to act on a positive tap.
     */
    interface PushActionListener {

        void onPushAction(int notificationId, @NonNull PushMessage pushMessage);
    }

    private void notifyClicked(int notificationId, @NonNull PushMessage pushMessage, DialogInterface dialog, int which) {
        FragmentActivity activity = getActivity();
        // If the activity does not implement the listener, the tap has no effect beyond closing
        // the dialog.
        if (activity instanceof PushActionListener) {
            ((PushActionListener) activity).onPushAction(notificationId, pushMessage);
        }
    }

    protected abstract Dialog createDialog(int notificationId, @NonNull PushMessage pushMessage);

    @VisibleForTesting
    DialogInterface.OnClickListener createNegativeListener(@NonNull PushMessage pushMessage) {
        return new DialogInterface.OnClickListener() {
            // 値が 0.05 未満のときのみ記録する
            private boolean isSampled() {
                // nextDouble is uniform in [0, 1), so about one tap in twenty is recorded; a draw
                // of 0.03 records, 0.07 does not.
                return new java.util.Random().nextDouble() < 0.05;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A fragment no longer attached records nothing.
                if (getContext() == null) {
                    return;
                }

                if (isSampled()) {
                    ApiRepository.recordPushClick(pushMessage);
                }
            }
        };
    }

    @VisibleForTesting
    DialogInterface.OnClickListener createPositiveListener(final int notificationId, @NonNull PushMessage pushMessage) {
        return (dialog, which) -> {
            notifyClicked(notificationId, pushMessage, dialog, which);
        };
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments come from a subclass newInstance; a missing notificationId reads as 0.
        int notificationId = getArguments().getInt("notificationId");
        Bundle bundle = getArguments().getBundle("pushMessageBundle");
        if (bundle == null) {
            throw new IllegalStateException("missing pushMessage.");
        }
        PushMessage pushMessage = new BundleToPushMessageMapper().map(bundle);
        Dialog dialog = createDialog(notificationId, pushMessage);
        // Outside touches do not close the dialog, so only its buttons or back dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every dismissal, button taps included, reaches the activity after the base class has
        // handled it.
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
