package jp.co.weltalin.android.yjvoice;

/**
 * ユーザー辞書の監視スレッドの受信用リスナインタフェース
 */
interface UDMonitorListener {
    /**
     * ユーザー辞書クラスを返す
     * 
     * @return ユーザー辞書クラス
     */
    UDWrap getUserDicWrapper();

    /**
     * ユーザー辞書の状態の変化が通知される
     * 
     * @param state 状態
     */
    void stateChanged(int state);
}
