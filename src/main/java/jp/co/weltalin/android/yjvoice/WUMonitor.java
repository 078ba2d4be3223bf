/*
 * Runs a background thread that polls the wake-up wrapper's state and forwards start, result, stop
 * and error states to a WUMonitorListener. The loop continues only while mThread is the running
 * thread, so stop() takes effect at the next check. A -1 state is retried after 10 ms. Stop and
 * error states are reported and then end monitoring.
 */
package jp.co.weltalin.android.yjvoice;

import android.util.Log;

/**
 * ウェイクアップの監視クラス
 */
class WUMonitor implements Runnable {
    private static final String TAG = "YJVOICE:WUMonitor:";

    private WUMonitorListener mListener = null;

    /**
     * Volatile so a stop() from another thread is visible to the polling loop.
     */
    private volatile Thread mThread = null;

    /**
     * コンストラクタ
     * 
     * @param listener 受信用リスナ
     */
    public WUMonitor(final WUMonitorListener listener) {
        mListener = listener;
    }

    /**
     * 監視スレッドを開始
     * 
     * @return 0:開始成功 -1:実行中
     */
    public final int start() {
        // Returns -1 rather than starting a second poller while one is active.
        if (mThread != null) {
            Log.e(TAG, "cannot call Start during running!");
            return -1;
        }
        mThread = new Thread(this);
        mThread.start();
        return 0;

    }

    /**
     * 監視スレッドを停止 スレッドのループが次に判定された時点で停止する為、タイムラグ有り
     */
    public final void stop() {
        mThread = null;
    }

    /**
     * スレッドを停止させる
     */
    public final void destroy() {
        stop();
    }

    /**
     * 現在ウェイクアップを監視しているか
     * 
     * @return 監視スレッド開始中:true 停止中:false
     */
    public final boolean isMonitoring() {
        return (mThread != null);
    }

    /**
     * 状態がSTATE_WAKEUP_ERRになるまで状態を読み捨てる
     */
    public final void clearState() {
        WUWrap wUWrap = mListener.getWakeUpWrapper();
        // Spins on the caller's thread with no sleep, discarding each state read until the wrapper
        // reports -1.
        while (wUWrap.getState() != WUWrap.STATE_WAKEUP_ERR) {
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        int state;
        WUWrap wUWrap = mListener.getWakeUpWrapper();

        while (mThread == Thread.currentThread()) {
            // 状態の確認
            state = wUWrap.getState();
            switch (state) {
            case WUWrap.STATE_WAKEUP_START:
            case WUWrap.STATE_WAKEUP_RESULT:
                mListener.stateChanged(state);
                break;
            // 完了
            case WUWrap.STATE_WAKEUP_STOP:
            case WUWrap.STATE_WAKEUP_ERROR:
                // Unlike the user-dictionary monitor, the listener is called before stop(), so
                // isMonitoring() is still true inside the callback.
                mListener.stateChanged(state);
                stop();
                break;
            case WUWrap.STATE_WAKEUP_ERR:
                // 10ms待って再度確認する
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                break;
            default:
                break;
            }
        }
    }
}
