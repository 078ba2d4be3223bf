/*
 * Shows the consent screen's dialogs through one DialogFragment class whose tag picks what it
 * shows. show() puts the message in the arguments and shows the fragment under the tag, and
 * onCreateDialog reads that tag back through getTag() to build the permission, progress or error
 * dialog. The progress dialog has no button and is closed by hideProgress, which finds it by the
 * same tag. Each button press and each close is reported, with the tag, to a hosting activity that
 * implements ConsentDialogListener, so the screen can tell the dialogs apart.
 */
package jp.co.weltalin.android.yjtop.setting.consent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.weltalin.android.yjtop.R;

/**
 * The consent screen's dialogs: the progress while the consent is sent ("ProgressDialog"), an error
 * ("ErrorDialog") and the refused location permission ("PermissionDeniedDialog", whose settings
 * button opens the app's page in the device settings). Each tells the screen, a
 * {@link ConsentDialogListener}, how it closed.
 */
public final class DialogHelper {

    static final String TAG_PROGRESS = "ProgressDialog";
    static final String TAG_ERROR = "ErrorDialog";
    static final String TAG_PERMISSION = "PermissionDeniedDialog";

    private DialogHelper() {
    }

    public static void showProgress(FragmentManager manager, String message) {
        show(manager, TAG_PROGRESS, message);
    }

    public static void hideProgress(FragmentManager manager) {
        // When nothing is shown under the tag the lookup gives null and nothing happens;
        // dismissAllowingStateLoss also closes the dialog after the activity has saved its state.
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(TAG_PROGRESS);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static void showErrorDialog(FragmentManager manager, String message) {
        show(manager, TAG_ERROR, message);
    }

    public static void showPermissionRationale(FragmentManager manager) {
        // No message is passed, because the permission dialog takes its text from resources.
        show(manager, TAG_PERMISSION, null);
    }

    private static void show(FragmentManager manager, String tag, String message) {
        ConsentDialogFragment dialog = new ConsentDialogFragment();
        Bundle args = new Bundle();
        // The message is kept in the arguments, so a dialog rebuilt after the fragment is
        // recreated shows the same text.
        args.putString("message", message);
        dialog.setArguments(args);
        dialog.show(manager, tag);
    }

    public static class ConsentDialogFragment extends DialogFragment {

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            String tag = getTag();
            if (TAG_PERMISSION.equals(tag)) {
                builder.setMessage(R.string.consent_permission_denied)
                        .setPositiveButton(R.string.consent_permission_settings, (d, which) -> answer(1))
                        .setNegativeButton(android.R.string.cancel, (d, which) -> answer(0));
            } else if (TAG_PROGRESS.equals(tag)) {
                builder.setMessage(requireArguments().getString("message"));
            } else {
                // The error tag and any other tag end up here; OK has no listener and only closes
                // the dialog, which then reaches onDismiss.
                builder.setMessage(requireArguments().getString("message"))
                        .setPositiveButton(android.R.string.ok, null);
            }
            return builder.create();
        }

        private void answer(int which) {
            // Only an activity that implements the listener hears the button; otherwise the press
            // just closes the dialog.
            if (getActivity() instanceof ConsentDialogListener) {
                ((ConsentDialogListener) getActivity()).onPermissionDialogResult(getTag(), which);
            }
        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
            if (getActivity() instanceof ConsentDialogListener) {
                ((ConsentDialogListener) getActivity()).onDialogCancelled(getTag());
            }
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (getActivity() instanceof ConsentDialogListener) {
                ((ConsentDialogListener) getActivity()).onDialogDismissed(getTag());
            }
        }
    }
}
