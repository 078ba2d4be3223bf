package jp.co.weltalin.android.ycommonwidget;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Receives the keyboard request result. Whatever the code, it re-evaluates keypad visibility
 * against the current configuration.
 */
class YCommonWidgetSettingsGeoActivity$2$1 extends ResultReceiver {
    final GeoFocusChangeListener focusListener;

    YCommonWidgetSettingsGeoActivity$2$1(final GeoFocusChangeListener focusListener) {
        super(null);
        this.focusListener = focusListener;
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        this.focusListener.activity.updateKeypadVisibility(this.focusListener.activity.getResources()
                        .getConfiguration()
        );
    }
}
