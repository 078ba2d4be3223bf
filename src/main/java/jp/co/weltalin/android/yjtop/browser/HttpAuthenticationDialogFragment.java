/*
 * Collects a username and password for HTTP authentication and passes them, or a cancellation, to
 * the parent fragment. newInstance puts the title and prefill values in the arguments;
 * onCreateDialog finds the listener, fills the fields and builds an AlertDialog with login and
 * cancel buttons. The cancel button and cancelling the dialog both send onHttpAuthCancelled.
 * onDetach clears the listener, after which clicks send nothing.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;

public class HttpAuthenticationDialogFragment extends DialogFragment {

    public interface HttpAuthenticationDialogListener {
        void onHttpAuthConfirmed(String username, String password);
        void onHttpAuthCancelled();
    }

    private HttpAuthenticationDialogListener listener;

    /**
     * Reads both fields from the shown dialog when login is clicked; empty fields are passed as
     * empty strings.
     */
    private void onConfirmClicked(DialogInterface dialog, int which) {
        HttpAuthenticationDialogListener l = listener;
        if (l == null) {
            return;
        }
        Dialog d = getDialog();
        String username = ((EditText) d.findViewById(R.id.username)).getText().toString();
        String password = ((EditText) d.findViewById(R.id.password)).getText().toString();
        l.onHttpAuthConfirmed(username, password);
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        HttpAuthenticationDialogListener l = listener;
        if (l != null) {
            l.onHttpAuthCancelled();
        }
    }

    /**
     * The arguments keep the title and prefill values across recreation of the fragment.
     */
    public static HttpAuthenticationDialogFragment newInstance(String title, String username, String password) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("username", username);
        args.putString("password", password);

        HttpAuthenticationDialogFragment fr = new HttpAuthenticationDialogFragment();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        HttpAuthenticationDialogListener l = listener;
        if (l != null) {
            l.onHttpAuthCancelled();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is looked up here rather than in onAttach, so it is set only once the
        // dialog is built.
        Fragment parent = getParentFragment();
        if (parent instanceof HttpAuthenticationDialogListener) {
            listener = (HttpAuthenticationDialogListener) parent;
        }

        View content = getLayoutInflater().inflate(R.layout.dialog_http_auth_request, null, false);


        String title = getArguments().getString("title");
        String username = getArguments().getString("username");
        String password = getArguments().getString("password");

        // Only non-empty values prefill the fields; null or empty leaves them blank.
        if (!TextUtils.isEmpty(username)) {
            ((EditText) content.findViewById(R.id.username)).setText(username);
        }
        if (!TextUtils.isEmpty(password)) {
            ((EditText) content.findViewById(R.id.password)).setText(password);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(content)
                .setPositiveButton(R.string.button_http_auth_login, this::onConfirmClicked)
                .setNegativeButton(R.string.button_http_auth_cancel, this::onCancelClicked)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
