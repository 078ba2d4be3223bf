package jp.co.weltalin.android.ycommonwidget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

/**
 * Told by the input method when the soft keyboard has gone; the place search screen then lays
 * out its keypad area for the current configuration.
 */
final class KeyboardHiddenReceiver extends ResultReceiver {

    private final GeoFocusChangeListener listener;

    KeyboardHiddenReceiver(GeoFocusChangeListener listener) {
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        listener.activity.updateKeypadVisibility(listener.activity.getResources().getConfiguration());
    }
}
