/*
 * Shows short toasts of string resources through one static call; the class has no instances.
 */
package jp.co.weltalin.android.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public final class YToast {

    private YToast() {
    }

    public static void showMes(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }
}
