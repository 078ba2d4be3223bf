/*
 * Runs a background thread that polls the user-dictionary wrapper's build state and reports
 * changes to a UDMonitorListener. The listener also supplies the wrapper. The loop runs only while
 * mThread is the thread executing run(): start() sets the field, and stop() clears it. A finish,
 * cancel or build-error state ends monitoring by itself.
 */
package jp.co.weltalin.android.yjvoice;

import android.util.Log;

/**
 * ユーザー辞書の監視クラス
 */
class UDMonitor implements Runnable {
    private static final String TAG = "YJVOICE:UDMonitor:";
    private UDMonitorListener mListener = null;
    /**
     * Volatile so that a stop() from another thread is seen by the polling loop on its next check.
     */
    private volatile Thread mThread = null;

    /**
     * コンストラクタ
     * 
     * @param listener 受信用リスナ
     */
    public UDMonitor(final UDMonitorListener listener) {
        mListener = listener;
    }

    /**
     * 監視スレッドを開始 実行中に呼んでもエラーになる
     */
    public final void start() {
        if (mThread == null) {
            mThread = new Thread(this);
            mThread.start();
        } else {
            Log.e(TAG, "cannot call Start during running!");
        }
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
     * 現在ユーザー辞書を監視しているか
     * 
     * @return 監視スレッド開始中:true 停止中:false
     */
    public final boolean isMonitoring() {
        return mThread != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        int state, sleeppCnt = 0;
        int waitTime = 100;
        // Fetched once per run, so a wrapper the listener hands out later is not polled by this
        // thread.
        UDWrap udWrapper = mListener.getUserDicWrapper();

        while (mThread == Thread.currentThread()) {
            // 状態の確認
            state = udWrapper.getState();
            switch (state) {
            case UDWrap.STATE_ERROR:
            case UDWrap.STATE_USERDIC_UPDATE_TERMID:
                // スリープして再度確認する
                try {
                    // While the state is STATE_ERROR or a TermID update, each pass sleeps 100 ms
                    // and notifies nothing.
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.toString());
                }
                sleeppCnt++;
                if (sleeppCnt % 100 == 0) {
                }
                continue;
            case UDWrap.STATE_USERDIC_BUILD_FINISH:
            case UDWrap.STATE_USERDIC_BUILD_CANCEL:
            case UDWrap.STATE_USERDIC_BUILD_ERROR:
                // 終了状態のため監視を停止してから通知する
                stop();
                // Runs after stop() has cleared mThread, so isMonitoring() is false inside the
                // callback and the listener may call start() again.
                mListener.stateChanged(state);
                break;
            case UDWrap.STATE_USERDIC_BUILD_START:
                mListener.stateChanged(state);
                break;
            default:
                break;
            }
            sleeppCnt = 0;
        }
    }

}
