package jp.co.weltalin.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Ready-made dialogs.
 */
public final class YDialogUtils {

    private YDialogUtils() {
    }

    /**
     * A message with an OK button; okListener (may be null) runs when OK is pressed.
     */
    public static AlertDialog buildMessageDialog(Context context, int messageId, DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, okListener)
                .create();
    }
}
