package jp.co.weltalin.android.yjtop.common;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that hands on only the text after each change.
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    protected abstract void onTextChanged(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        onTextChanged(s.toString());
    }
}
