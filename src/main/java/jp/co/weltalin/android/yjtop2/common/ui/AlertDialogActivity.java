package jp.co.weltalin.android.yjtop2.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A screen that is only a dialog: it shows the dialog it is given and closes when the dialog
 * goes.
 */
public class AlertDialogActivity extends Activity implements DialogInterface.OnDismissListener {

    private AlertDialog mAlertDialog;

    protected void showAlertDialog(AlertDialog dialog) {
        mAlertDialog = dialog;
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dialog == mAlertDialog) {
            mAlertDialog = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        final AlertDialog dialog = mAlertDialog;
        mAlertDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
