package jp.co.weltalin.android.yjvoice;

import android.util.Log;

/**
 * ユーザー辞書系のAPIをまとめたクラス
 */
public class UDWrap {
    /** 状態: 処理中. */
    public static final int STATE_USERDIC_BUILD_START = 0;
    /** 状態: 辞書作成完了. */
    public static final int STATE_USERDIC_BUILD_FINISH = 1;
    /** 状態: キャンセルが完了. */
    public static final int STATE_USERDIC_BUILD_CANCEL = 2;
    /** 状態: 登録エラー. */
    public static final int STATE_USERDIC_BUILD_ERROR = 3;
    /** 状態: TermID更新. */
    public static final int STATE_USERDIC_UPDATE_TERMID = 4;
    /** 状態: エラー. */
    public static final int STATE_ERROR = -1;
    /** 状態: 監視終了. */
    public static final int STATE_MONITOR_FINISH = -2;

    /** ログタグ. */
    private static final String TAG = "YJVOICE:UDWrap";

    /** 無効なUserDic. */
    private static final int INVALID_UD = 0;

    /**
     * Native handle. INVALID_UD means there is no instance: the library is not loaded, creation
     * failed, or the instance was destroyed. Every public method checks it first.
     */
    private long mUD = INVALID_UD; // UserDicの実体
    /**
     * Keeps the handle passed to jniDestroy. mUD is cleared before that call, so later calls see
     * the instance as invalid.
     */
    private long mDestroyUD = INVALID_UD; // 破棄済みのUserDic

    /**
     * Detail code read by getState() on STATE_USERDIC_BUILD_ERROR. It stays until init or
     * buildUserDicAsync resets it to 0, so later polls returning other states do not clear it.
     */
    private int mGetStateError = 0;

    /**
     * UserDicインスタンスの生成。
     */
    public UDWrap() {
        // Native calls need the library loaded. Otherwise the handle stays INVALID_UD and every
        // method returns its fallback value.
        if (DCWrap.isLoadedLib()) {
            mUD = create();
        } else {
            mUD = INVALID_UD;
        }
        if (false == isValid()) {
            Log.e(TAG, "error: failed in creating of dataclient");
        }
    }

    /**
     * UserDicインスタンスのバリデータ
     * 
     * @return 有効:true 無効:false
     */
    private final boolean isValid() {
        return (INVALID_UD != mUD);
    }

    /**
     * UserDicインスタンスの生成
     * 
     * @return UserDicインスタンス
     */
    private final long create() {
        return jniCreate();
    }

    /**
     * 初期化エラーコード YJVO_OK = 0: 初期化成功 YJVO_ERROR_MALLOC = -32767: メモリ取得失敗 YJVO_ERROR_PARAM = -110: パラメータエラー
     * YJVO_ERROR = -32768: プログラムバグ
     * 
     * @param appid アプリケーションID
     * @return 初期化エラーコード
     */
    public final int init(final String appid) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        this.mGetStateError = 0;
        return jniInit(mUD, appid);
    }

    /**
     * UserDicインスタンスの破棄
     * 
     * @return YJVO_OK = 0:破棄成功
     */
    public final int destroy() {
        int ret = YJVO.YJVO_OK;

        // Destroying twice, or destroying an instance never created, does nothing and returns
        // YJVO_OK.
        if (!isValid()) {
            return ret;
        }

        // The handle is cleared before the native destroy, so any call after this line fails
        // isValid and returns its fallback.
        mDestroyUD = mUD;
        mUD = INVALID_UD;
        ret = jniDestroy(mDestroyUD);
        return ret;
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
        return jniSetApplicationData(mUD, key, data);
    }

    /**
     * サーバ情報の設定
     * 
     * @param host ホスト
     * @param path パス
     * @param ip IP
     * @param isipv4 IPアドレスがIPv4か否か true:IPv4, false:IPv6
     * @return エラーコード  YJVO_OK = 0:成功
     */
    public final int setServer(final String host, final String path, final short ip, final boolean isipv4) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }

        return jniSetServer(mUD, host, path, ip, isipv4);
    }

    /**
     * キャンセルリクエスト
     * 
     * @return YJVO_OK = 0:キャンセル成功
     */
    public int buildCancel() {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        return jniBuildCancel(mUD);
    }

    /**
     * ユーザ辞書作成開始
     * 
     * @param userdicx 登録するxmlユーザ辞書
     * @param dicName ユーザ辞書の名称
     * @return エラーコード  YJVO_OK = 0: リクエスト登録成功
     */
    public final int buildUserDicAsync(final String userdicx, final String dicName) {
        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        // 状態エラーをクリア
        mGetStateError = 0;

        // リクエストの登録
        return jniBuildUserDicAsync(mUD, userdicx, dicName);
    }

    /**
     * ユーザ辞書の削除
     * 
     * @param dicName ユーザ辞書の名称
     * @return エラーコード YJVO_OK = 0:削除成功
     */
    public final int deleteUserDic(final String dicName) {
        int ret = YJVO.YJVO_OK;

        if (!isValid()) {
            return YJVO.YJVO_ERROR;
        }
        ret = jniDeleteUserDic(mUD, dicName);
        return ret;
    }

    /**
     * ユーザ辞書を作成中かを取得する
     * 
     * @return 作成中:true それ以外:false
     */
    public final boolean isUserDicBuilding() {
        // Returns false when there is no native instance.
        if (!isValid()) {
            return false;
        }

        return jniIsBuildUserDic(mUD);
    }

    /**
     * ユーザ辞書作成の処理状態を返す 同期が取られていないため、このメソッドで返る状態が正しくないことが有る。 ステート一覧は上記の定義を参照。
     * 
     * @return 状態
     */
    public final int getState() {
        // With no native instance this returns STATE_ERROR, which UDMonitor treats as "sleep and
        // check again".
        if (!isValid()) {
            return STATE_ERROR;
        }
        int state = jniGetState(mUD);
        // 登録エラー時はエラーコードを保存する
        if (state == STATE_USERDIC_BUILD_ERROR) {
            // Only this state triggers the native error read. Other states leave the stored code
            // unchanged.
            this.mGetStateError = jniGetStateError(mUD);
        }
        return state;
    }

    /**
     * 状態エラーを取得する
     * 
     * @return 状態エラー
     */
    public final int getGetStateError() {
        // Returns the stored value without a native call, so it still answers after destroy.
        return mGetStateError;
    }

    /**
     * UserDicインスタンスの生成
     * 
     * @return UserDicインスタンス
     */
    private native long jniCreate();

    /**
     * UserDicインスタンスの初期化
     * 
     * @param uDrec UserDicインスタンス
     * @param appId アプリケーションID
     * @return エラーコード
     */
    private native int jniInit(final long uDrec, final String appId);

    /**
     * ユーザー辞書のインスタンス破棄
     * 
     * @return エラーコード YJVO_OK = 0:破棄成功
     */
    private native int jniDestroy(final long uDrec);

    /**
     * 独自データを設定する
     * 
     * @param key キー
     * @param data データ
     * @return エラーコード YJVO_OK = 0:登録成功
     */
    private native int jniSetApplicationData(final long uDrec, final String key, final String data);

    /**
     * サーバ情報の設定
     * 
     * @return エラーコード
     */
    private native int jniSetServer(final long uDrec, final String host, final String path, final short ip, final boolean isipv4);

    /**
     * ユーザー辞書作成のキャンセル
     * 
     * @return エラーコード YJVO_OK = 0:キャンセル成功
     */
    private native int jniBuildCancel(final long uDrec);

    /**
     * ユーザー辞書作成の開始
     * 
     * @return エラーコード
     */
    private native int jniBuildUserDicAsync(final long uDrec, final String userdicx, final String dicName);

    /**
     * ユーザー辞書の削除
     * 
     * @return エラーコード
     */
    private native int jniDeleteUserDic(final long uDrec, final String dicName);

    /**
     * ユーザー辞書を作成中か
     * 
     * @return 作成中:true
     */
    private native boolean jniIsBuildUserDic(final long uDrec);

    /**
     * ユーザー辞書の登録状態を返す
     * 
     * @return 状態
     */
    private native int jniGetState(final long uDrec);

    /**
     * ユーザー辞書の状態エラーを返す
     * 
     * @return 状態エラー
     */
    private native int jniGetStateError(final long uDrec);

}
