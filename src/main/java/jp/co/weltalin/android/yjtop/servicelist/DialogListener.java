package jp.co.weltalin.android.yjtop.servicelist;

import android.os.Bundle;

/**
 * Told a dialog's answer ({@code which}: -1 yes, -2 no) and that it was shown.
 */
public interface DialogListener {

    void onDialogResult(int dialogId, int which, Bundle args);

    void onDialogShown(int dialogId, Bundle args);
}
