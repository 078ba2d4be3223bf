/*
 * Callback that receives each progress state of a user dictionary build.
 */
package jp.co.weltalin.android.yjvoice;

public interface YJVOUserDicBuilderListener {
    void onUserDicState(YJVO_USERDIC_STATE state);
}
