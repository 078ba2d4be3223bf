/*
 * Text watcher on the folder name field that enables the dialog's OK button only while the field
 * holds at least one character. Spaces count, so a title of only spaces is caught later by the
 * empty check in the OK handler.
 */
package jp.co.weltalin.android.yjtop.browser2.bookmark3;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

class YJABookmark3Activity$9 implements TextWatcher {

    final YJABookmark3Activity activity;
    final Button positiveButton;

    YJABookmark3Activity$9(YJABookmark3Activity activity, Button positiveButton) {
        this.activity = activity;
        this.positiveButton = positiveButton;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence cs, int first, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        positiveButton.setEnabled(s.length() > 0);
    }
}
