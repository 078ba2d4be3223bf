package jp.co.weltalin.android.yjvoice;

/**
 * 音声認識の監視スレッドの受信用リスナインタフェース
 */
interface MonitorListener {
    /**
     * DataClientWrapperを返す
     * 
     * @return DataClientWrapper
     */
    DCWrap getDataClientWrapper();

    /**
     * 音声認識の状態が変化が通知される
     * 
     * @param state 状態
     */
    void stateChanged(int state);
}
