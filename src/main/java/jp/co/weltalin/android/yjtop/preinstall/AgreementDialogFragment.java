/*
 * Shows a non-cancelable agreement dialog whose content depends on an agreement result code from
 * AgreementUtils. show reads the stored result and adds the dialog only when the listener has not
 * yet agreed. newInstance keeps that result in the arguments and, when the listener is a Fragment,
 * makes it the target fragment. When the dialog is built, the listener is looked up again from the
 * target fragment or else the hosting activity, so nothing about it is held in a field.
 */
package jp.co.weltalin.android.yjtop.preinstall;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class AgreementDialogFragment extends DialogFragment {

    /**
     * The target fragment wins over the activity. Returns null when neither implements the
     * listener, and onCreateDialog turns that into an exception.
     */
    private AgreementUtils.AgreementListener findListener() {
        Fragment parent = getTargetFragment();
        if (parent instanceof AgreementUtils.AgreementListener) {
            return (AgreementUtils.AgreementListener) parent;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof AgreementUtils.AgreementListener) {
            return (AgreementUtils.AgreementListener) activity;
        }

        return null;
    }

    public static boolean isShowing(@NonNull FragmentManager manager, String tag) {
        // The cast throws ClassCastException if the tag belongs to a fragment of another type.
        AgreementDialogFragment fragment = (AgreementDialogFragment) manager.findFragmentByTag(tag);

        // False both when no fragment has the tag and when one is added but not visible.
        return fragment != null && fragment.isVisible();
    }

    public static AgreementDialogFragment newInstance(int result, @NonNull AgreementUtils.AgreementListener listener) {
        AgreementDialogFragment dialog = new AgreementDialogFragment();
        Bundle args = new Bundle();
        args.putInt("result", result);
        dialog.setArguments(args);
        // A listener that is not a Fragment is not stored, so it has to be the hosting activity
        // for findListener to find it.
        if (listener instanceof Fragment) {
            dialog.setTargetFragment((Fragment) listener, 0);
        }
        // Blocks both back-press and outside-touch dismissal, so only the dialog's own buttons
        // close it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void show(@NonNull FragmentActivity activity, @NonNull AgreementUtils.AgreementListener listener, String tag) {
        int result = AgreementUtils.getResult(activity);

        if (!AgreementUtils.isAgreed(listener, result)) {
            AgreementDialogFragment dialog = AgreementDialogFragment.newInstance(result, listener);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // commit is asynchronous, so isShowing called right after show may still return false.
            transaction.add(dialog, tag).commit();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AgreementUtils.AgreementListener listener = findListener();
        if (listener == null) {
            throw new IllegalStateException("Listener dosen't implemented");
        }

        int result = getArguments().getInt("result");
        // createDialog returns null for results that need no agreement, and that is treated as a
        // caller error.
        Dialog dialog = AgreementUtils.createDialog(getActivity(), listener, result);
        if (dialog == null) {
            throw new IllegalStateException("Result dosen't need agreement dialog");
        }
        return dialog;
    }
}
