/*
 * Shows a progress dialog with a message that the user cannot dismiss: cancelling, outside taps
 * and keys are all blocked, so it stays until it is dismissed through the fragment.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    @SuppressLint("ValidFragment")
    public ProgressDialogFragment() {
        // do nothing.
    }

    /**
     * The message travels in the arguments so it survives recreation; a missing one shows as
     * empty.
     */
    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString("arg_message", message);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns true for every key, including back, so no key reaches the dialog's own handling.
     */
    private static boolean consumeKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        return true;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog pd = new ProgressDialog(getActivity());

        pd.setProgress(0);
        pd.setMessage(getArguments().getString("arg_message", ""));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnKeyListener(ProgressDialogFragment::consumeKeyEvent);

        return pd;
    }
}
