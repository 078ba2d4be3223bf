package jp.co.weltalin.android.yjvoice;

/**
 * ウェイクアップの監視スレッドの受信用リスナインタフェース
 */
interface WUMonitorListener {
    /**
     * WakeUpWrapperを返す
     * 
     * @return ウェイクアップクラス
     */
    WUWrap getWakeUpWrapper();

    /**
     * ウェイクアップの状態の変化が通知される
     * 
     * @param state 状態
     */
    void stateChanged(int state);

}
