package jp.co.weltalin.android.yjtop2.utils;

import android.app.ProgressDialog;
import android.content.Context;

/** The older generation's progress dialog while a request runs. */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** A progress dialog with the caller's message, not shown yet; the back key does not close it. */
    public static ProgressDialog createProgress(Context context, int messageId) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setCancelable(false);
        return dialog;
    }

    /** Closes the dialog when it is shown. */
    public static void dismissProgress(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
