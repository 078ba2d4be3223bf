/*
 * Callback for writing user dictionary text: success, or a failure code.
 */
package jp.co.weltalin.android.yjvoice;

public interface YJVOUserDicTextWriteListener {
    void onUserDicTextWriteSuccess();

    void onUserDicTextWriteFailure(int code);
}
