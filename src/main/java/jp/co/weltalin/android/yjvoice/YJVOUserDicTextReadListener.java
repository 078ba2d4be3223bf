/*
 * Callback for reading user dictionary text: the data, or a failure code.
 */
package jp.co.weltalin.android.yjvoice;

public interface YJVOUserDicTextReadListener {
    void onUserDicTextReadSuccess(YJVOUserDicData data);

    void onUserDicTextReadFailure(int code);
}
