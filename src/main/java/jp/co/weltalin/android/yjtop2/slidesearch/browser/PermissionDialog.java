/*
 * A dialog fragment that asks the user to allow drawing over other apps and, on OK, opens the
 * system overlay settings page for this package. newInstance stores whether the caller is an
 * activity or a fragment in the arguments, and onCreateDialog reads it back. onClick then starts
 * the settings screen from that caller, so the caller's onActivityResult receives
 * REQUEST_SYSTEM_OVERLAY. A type other than ACTIVITY or FRAGMENT starts nothing.
 */
package jp.co.weltalin.android.yjtop2.slidesearch.browser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import jp.co.weltalin.android.yjtop.R;

/**
 * オーバーレイ機能のパーミッションを促すダイアログクラス.<br>
 */
public class PermissionDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Chooses which object launches the settings screen and so receives its result.
     */
    public static final int ACTIVITY = 0;
    public static final int FRAGMENT = 1;

    public static final int REQUEST_SYSTEM_OVERLAY = 1234;
    public static final String TAG_SLIDE_SEARCH_PERMISSION_DIALOG = "slidesearch_permission_dialog";

    private static final String TARGET_TYPE_KEY = "targetType";

    private int mTargetType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments survive recreation of the fragment, so the type is read from them here.
        mTargetType = getArguments().getInt(TARGET_TYPE_KEY);

        return new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getString(R.string.attention))
                .setMessage(R.string.slidesearch_dialog_permission_overlay_message)
                .setPositiveButton(R.string.slidesearch_dialog_permission_overlay_ok, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the permission is already granted, OK only closes the dialog.
        if (!enableOverlayPermission(getActivity())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getActivity().getPackageName()));
            if (mTargetType == ACTIVITY) {
                getActivity().startActivityForResult(intent, REQUEST_SYSTEM_OVERLAY);
            } else if (mTargetType == FRAGMENT) {
                // This branch requires the caller to have set a target fragment with
                // setTargetFragment beforehand.
                getTargetFragment().startActivityForResult(intent, REQUEST_SYSTEM_OVERLAY);
            }
        }
    }

    public static DialogFragment newInstance(int type) {
        DialogFragment dialog = new PermissionDialog();
        Bundle args = new Bundle();
        args.putInt(TARGET_TYPE_KEY, type);
        dialog.setArguments(args);
        return dialog;
    }

    public static boolean enableOverlayPermission(Context context) {
        // Below API 23 (M) the overlay permission is granted at install, so this returns true
        // without a check. From API 23 on, Settings.canDrawOverlays decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? true
                : Settings.canDrawOverlays(context);
    }
}
