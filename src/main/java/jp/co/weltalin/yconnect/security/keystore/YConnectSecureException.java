package jp.co.weltalin.yconnect.security.keystore;

/**
 * 暗号化、復号化などの処理で発生する例外
 */
public class YConnectSecureException extends Exception {

    /**
     * Only the Throwable constructor sets this. The message-only constructor always leaves it
     * false.
     */
    private boolean mEntryDelete = false;

    /**
     * コンストラクタ
     * @param message メッセージ
     */
    public YConnectSecureException(String message) {
        super(message);
    }

    /**
     * コンストラクタ
     * @param exception 原因の例外
     * @param entryDelete エントリー削除フラグ
     */
    public YConnectSecureException(Throwable exception, boolean entryDelete) {
        super(exception);
        mEntryDelete = entryDelete;
    }

    /**
     * エントリー削除フラグを取得
     * @return エントリー削除フラグ
     */
    public boolean isEntryDelete() {
        return mEntryDelete;
    }

}
