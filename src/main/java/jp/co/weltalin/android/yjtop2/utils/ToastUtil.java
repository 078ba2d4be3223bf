package jp.co.weltalin.android.yjtop2.utils;

import android.content.Context;
import android.widget.Toast;

import jp.co.weltalin.android.yjtop.R;

/** The older generation's short messages. */
public final class ToastUtil {

    private ToastUtil() {
    }

    /** A screen could not be built. */
    public static void showOnCreateError(Context context) {
        Toast.makeText(context, R.string.on_create_error, Toast.LENGTH_SHORT).show();
    }

    /** A request to a server failed: the message of the caller's string. */
    public static void showApiRequestError(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
