package jp.co.weltalin.android.common.browser;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

/**
 * A preference that asks yes or no in a dialog; the answer goes to the change listener.
 */
class YCBYesNoPreference extends DialogPreference {

    YCBYesNoPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPositiveButtonText(android.R.string.yes);
        setNegativeButtonText(android.R.string.no);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        callChangeListener(positiveResult);
    }
}
