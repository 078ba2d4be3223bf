/*
 * Shows a spinner-style progress dialog with a given message as a tagged fragment, and removes it
 * again by that tag. Both static helpers use state-loss-allowing calls, so they can run after the
 * host has saved its state, and a null FragmentManager makes either one a no-op. The message
 * travels in the arguments under "message" and is read when the dialog is built. The dialog
 * dismisses itself on pause and when it is restored from saved state, so it does not stay on
 * screen across either.
 */
package jp.co.weltalin.android.yjtop.favorites.bookmark2.fragments.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.weltalin.android.yjtop.R;

public class ProgressDialogFragment extends DialogFragment {

    public static void showProgressDialog(FragmentManager fragmentManager, String tag, String msg) {
        if (fragmentManager == null) {
            return;
        }

        DialogFragment fragment = createInstance(msg);
        // Not cancelable, so back presses and outside touches cannot close it; only
        // dismissProgressDialog or the lifecycle hooks below remove it.
        fragment.setCancelable(false);

        fragmentManager.beginTransaction()
                .add(fragment, tag)
                .commitAllowingStateLoss();
    }

    public static void dismissProgressDialog(FragmentManager fragmentManager, String tag) {
        if (fragmentManager == null) {
            return;
        }

        // The tag must match the one given to showProgressDialog; when no fragment has it, nothing
        // happens.
        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }

        fragment.dismissAllowingStateLoss();
    }

    public static ProgressDialogFragment createInstance(String msg) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 状態復元時はダイアログを残さない
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.BookmarkDialogTheme);
        dialog.setMessage(getArguments().getString("message"));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissAllowingStateLoss();
    }
}
