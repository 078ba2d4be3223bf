/*
 * Builds a plain AlertDialog from argument keys for title, message and positive and negative
 * labels, with cancelability taken from "cancelable". Both buttons only dismiss the dialog, and no
 * result is reported to anyone. Empty or missing texts leave that part of the dialog out.
 */
package jp.co.weltalin.android.yjtop.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * 通知先もonPause時自動終了もなし、キャンセル可否を選択できるダイアログ。
 */
public final class NoCallbackAlertDialogFragment extends DialogFragment {
    /**
     * Both buttons share this handler, so 'which' is ignored. Dismissing while allowing state loss
     * lets it work even after the host has saved its state.
     */
    private void onButtonClick(DialogInterface dialog, int which) {
        dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DialogInterface.OnClickListener onClickListener = (dialog, which) -> onButtonClick(dialog, which);
        Bundle bundle = getArguments();
        String title = bundle.getString("title");
        String message = bundle.getString("message");
        String positiveLabel = bundle.getString("positive_label");
        String negativeLabel = bundle.getString("negative_label");

        // A missing "cancelable" key reads as false, so the dialog cannot be cancelled by back or
        // an outside touch.
        setCancelable(bundle.getBoolean("cancelable"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (!TextUtils.isEmpty(positiveLabel)) {
            builder.setPositiveButton(positiveLabel, onClickListener);
        }
        if (!TextUtils.isEmpty(negativeLabel)) {
            builder.setNegativeButton(negativeLabel, onClickListener);
        }
        return builder.create();
    }
}
