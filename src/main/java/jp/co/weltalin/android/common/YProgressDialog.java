package jp.co.weltalin.android.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with the given message.
 */
public class YProgressDialog extends ProgressDialog {

    public YProgressDialog(Context context, int messageId) {
        super(context);
        setProgressStyle(STYLE_SPINNER);
        setIndeterminate(true);
        setMessage(context.getText(messageId));
    }
}
