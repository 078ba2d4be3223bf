package jp.co.weltalin.android.yjvoice;

import android.util.Log;

import java.nio.ByteBuffer;

/**
 * ウェイクアップ系のAPIをまとめたクラス
 */
public class WUWrap {
    /** 状態： ウェイクアップ開始. */
    public static final int STATE_WAKEUP_START = 0;
    public static final int STATE_WAKEUP_RESULT = 1;
    public static final int STATE_WAKEUP_STOP = 2;
    public static final int STATE_WAKEUP_ERROR = 3;
    /**
     * STATE_WAKEUP_ERR (-1) is the state WUMonitor sleeps on and clearState stops at.
     * STATE_WAKEUP_STOP and STATE_WAKEUP_ERROR instead end monitoring.
     */
    public static final int STATE_WAKEUP_ERR = -1;

    /** ログタグ. */
    private static final String TAG = "YJVOICE:WUWrap:";

    /**
     * Native handle. 0 means there is no instance: the library is not loaded, creation failed, or
     * the instance was destroyed.
     */
    private long mWU = 0;

    /**
     * WakeUpWrapインスタンスの生成。
     */
    public WUWrap() {
        // Without the loaded library the handle stays 0 and every method returns its fallback
        // value.
        if (DCWrap.isLoadedLib()) {
            mWU = create();
        }
        if (false == isValid()) {
            Log.e(TAG, "error: failed in creating of dataclient");
        }
    }

    /**
     * WakeUpWrapインスタンスのバリデータ
     * 
     * @return 有効:true 無効:false
     */
    private boolean isValid() {
        return (0 != mWU);
    }

    /**
     * WakeUpWrapインスタンスの生成。
     * 
     * @return WakeUpWrapインスタンス
     */
    private long create() {
        return jniCreate();
    }

    /**
     * 初期化エラーコード YJVO_OK = 0: 初期化成功 YJVO_ERROR_MALLOC = -32767: メモリ取得失敗 YJVO_ERROR_PARAM = -110: パラメータエラー
     * YJVO_ERROR = -32768: プログラムバグ
     * 
     * @param appid アプリケーションID
     * @param dictionarypath 辞書のパス
     * @return 初期化エラーコード
     */
    public final int init(final String appid, final String dictionarypath) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return jniInit(mWU, appid, dictionarypath);
    }

    /**
     * WakeUpWrapインスタンスの破棄
     * 
     * @return YJVO_OK = 0:破棄成功
     */
    public final int destroy() {
        if (!isValid()) {
            return 0;
        }

        // The handle is cleared before the native destroy, so later calls see an invalid instance,
        // and a second destroy returns 0.
        long wu = mWU;
        mWU = 0;

        return jniDestroy(wu);
    }

    /**
     * アプリケーションデータの設定
     * 
     * @param key キー文字列
     * @param data データ文字列
     * @return エラーコード YJVO_OK = 0:設定成功
     */
    public final int setApplicationData(final String key, final String data) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return jniSetApplicationData(mWU, key, data);
    }

    /**
     * ウェイクアップ開始
     * 
     * @return エラーコード YJVO_OK = 0:リクエスト成功
     */
    public int wakeupStartAsync() {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }

        return jniWakeupStartAsync(mWU);
    }

    /**
     * ウェイクアップ停止
     * 
     * @return エラーコード YJVO_OK = 0:リクエスト成功
     */
    public int wakeupStopAsync() {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }

        return jniWakeupStopAsync(mWU);
    }

    /**
     * 実行中かを取得する
     * 
     * @return true:実行中 false:停止中
     */
    public final boolean isRunning() {
        if (!isValid()) {
            return false;
        }
        // Returns false when there is no native instance.
        return jniIsRunning(mWU);
    }

    /**
     * データを設定 オーディオデータをリクエストにセットする
     * 
     * @param data 音声データ
     * @param size 音声データのサイズ
     * @return エラーコード YJVO_OK = 0:登録成功
     */
    public final int setData(final ByteBuffer data, final int size,
            final int timeout, final int samplefreq,
            final int channel, final int bitsPerSample, final short volume, final short sequence) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        // timeout, samplefreq, channel, bitsPerSample, volume and sequence pass through unchanged;
        // there is no range check at this level.
        return jniSetData(mWU, data, size, timeout, samplefreq, channel, bitsPerSample, volume, sequence);
    }

    /**
     * 音声データのリセット
     * 
     * @return エラーコード YJVO_OK = 0:リセット成功
     */
    public final int resetData() {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return jniResetData(mWU);
    }

    /**
     * ウェイクアップの処理状態を返す 同期が取られていないため、このメソッドで返る状態が正しくないことが有る。 ステート一覧は上記の定義を参照。
     * 
     * @return 状態
     */
    public final int getState() {
        if (!isValid()) {
            // Returns YJVO_ERROR (-32768) when there is no instance. That equals none of the
            // STATE_WAKEUP_* values, so WUMonitor.run falls to its default case.
            return YJVO.YJVO_ERROR;
        }
        return jniGetState(mWU);
    }

    /**
     * 状態エラーを返す
     * エラー時の対処に利用
     * 
     * @return エラー状態
     */
    public final int getStateError() {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return jniGetStateError(mWU);
    }

    /**
     * ウェイクアップ結果を返す
     * 
     * @return ウェイクアップ結果
     */
    public final YJVOWakeUpResult getResult() {
        if (!isValid()) {
            // Callers must handle null when there is no native instance.
            return null;
        }
        return this.jniGetResult(mWU);
    }

    /**
     * ウェイクアップログの設定
     * 
     * @param log ウェイクアップログを有効にするか
     * @return エラーコード
     */
    public final int setWakeUpLogger(final boolean log) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return this.jniSetWakeUpLogger(mWU, log);
    }

    /**
     * パラメータを設定する
     * 
     * @param id パラメータID
     * @param param パラメータ値
     * @return エラーコード
     */
    public final int setParam(final int id, final String param) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return this.jniSetParam(mWU, id, param);
    }

    /**
     * パラメータを取得する
     * 
     * @param id パラメータID
     * @return パラメータ値 無効なインスタンスの場合は空文字列
     */
    public final String getParam(final int id) {
        if (!isValid()) {
            return "";
        }
        return this.jniGetParam(mWU, id);
    }

    /**
     * WakeUpWrapインスタンスの生成
     * 
     * @return WakeUpWrapインスタンス
     */
    private native long jniCreate();

    /**
     * WakeUpWrapインスタンスの初期化
     * 
     * @return エラーコード
     */
    private native int jniInit(final long uWrec, final String appId, final String dictionarypath);

    /**
     * WakeUpWrapインスタンスの破棄
     * 
     * @return エラーコード YJVO_OK = 0:破棄成功
     */
    private native int jniDestroy(final long uWrec);

    /**
     * アプリケーションデータ設定API
     * 
     * @return エラーコード YJVO_OK = 0:登録成功
     */
    private native int jniSetApplicationData(final long uWrec, final String key, final String data);

    /**
     * ウェイクアップの開始
     * 
     * @return エラーコード YJVO_OK = 0:成功
     */
    private native int jniWakeupStartAsync(final long uWrec);

    /**
     * ウェイクアップの停止
     * 
     * @return エラーコード YJVO_OK = 0:成功
     */
    private native int jniWakeupStopAsync(final long uWrec);

    /**
     * ウェイクアップ処理が実行中か
     * 
     * @return 実行中:true
     */
    private native boolean jniIsRunning(final long uWrec);

    /**
     * 音声データの設定
     * 
     * @return エラーコード YJVO_OK = 0:データ設定成功
     */
    private native int jniSetData(final long uWrec, final ByteBuffer uData,
            final int uDataSize,
            final int uTimeout,
            final int uSamplingFreq,
            final int uChannel, final int bitsPerSample, final short uVolume, final short uSequence);

    /**
     * 音声データのリセット
     * 
     * @return エラーコード YJVO_OK = 0:リセット成功
     */
    private native int jniResetData(final long uWrec);

    /**
     * ウェイクアップの処理状態を返す
     * 
     * @return 状態 STATE_WAKEUP_START、_RESULT、_STOP、_ERROR STATE_WAKEUP_ERR
     */
    private native int jniGetState(final long uWrec);

    /**
     * 状態エラーを返す
     * エラー時の対処に利用
     * 
     * @return エラー状態
     */
    private native int jniGetStateError(final long uWrec);

    /**
     * ウェイクアップ結果を返す
     * 
     * @return ウェイクアップ結果
     */
    private native YJVOWakeUpResult jniGetResult(final long uWrec);

    /**
     * ウェイクアップログの設定
     * 
     * @return エラーコード
     */
    private native int jniSetWakeUpLogger(final long uWrec, final boolean log);

    /**
     * パラメータを設定する
     * 
     * @return エラーコード
     */
    private native int jniSetParam(final long uWrec, final int id, final String param);

    /**
     * パラメータを取得する
     * 
     * @return パラメータ値
     */
    private native String jniGetParam(final long uWrec, final int id);

}
