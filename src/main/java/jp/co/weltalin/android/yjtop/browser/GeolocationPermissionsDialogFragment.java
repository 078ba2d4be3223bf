/*
 * Asks the user whether a web origin may use geolocation and reports the answer, with the state of
 * a remember checkbox, to the parent fragment. newInstance stores the origin in the arguments, and
 * onCreateDialog shows it in the message. The listener is taken from the parent fragment in
 * onAttach and cleared in onDetach; without it the buttons report nothing. Cancelling counts as a
 * denial that is not remembered.
 */
package jp.co.weltalin.android.yjtop.browser;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;

public class GeolocationPermissionsDialogFragment extends DialogFragment {

    /**
     * Implemented by the parent fragment; remember carries the checkbox state.
     */
    public interface GeolocationPermissionsDialogListener {
        void onGeolocationAllowed(boolean remember);
        void onGeolocationDenied(boolean remember);
    }

    private GeolocationPermissionsDialogListener listener;

    public GeolocationPermissionsDialogFragment() {
    }

    /**
     * Reads the checkbox from the shown dialog at click time and passes its state with the allow
     * result.
     */
    private void onAllowClicked(DialogInterface dialog, int which) {
        GeolocationPermissionsDialogListener l = listener;
        if (l == null) {
            return;
        }

        Dialog d = getDialog();
        CheckBox checkBox = d.findViewById(R.id.check_box_remember);
        l.onGeolocationAllowed(checkBox.isChecked());
    }

    private void onDenyClicked(DialogInterface dialog, int which) {
        GeolocationPermissionsDialogListener l = listener;
        if (l == null) {
            return;
        }

        Dialog d = getDialog();
        CheckBox checkBox = d.findViewById(R.id.check_box_remember);
        l.onGeolocationDenied(checkBox.isChecked());
    }

    /**
     * Keeps the origin in the arguments bundle so it is still there when the framework recreates
     * the fragment.
     */
    public static GeolocationPermissionsDialogFragment newInstance(String origin) {
        Bundle args = new Bundle();
        args.putString("ARG_ORIGIN", origin);

        GeolocationPermissionsDialogFragment fragment = new GeolocationPermissionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof GeolocationPermissionsDialogListener) {
            listener = (GeolocationPermissionsDialogListener) parent;
        }
    }

    /**
     * Back press or outside tap is reported as denied with remember false, whatever the checkbox
     * shows.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        GeolocationPermissionsDialogListener l = listener;
        if (l != null) {
            l.onGeolocationDenied(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, since AlertDialog places the view itself.
        View content = getLayoutInflater().inflate(R.layout.dialog_geolocation_permissions_request, null, false);

        String arg = getArguments().getString("ARG_ORIGIN");
        TextView text = content.findViewById(R.id.text_view_origin);
        text.setText(getString(R.string.text_geolocation_permissions_request, arg));

        return new AlertDialog.Builder(getActivity())
                .setView(content)
                .setPositiveButton(R.string.button_permission_allow, this::onAllowClicked)
                .setNegativeButton(R.string.button_permission_deny, this::onDenyClicked)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the parent so no result is sent after detaching.
        listener = null;
    }
}
