package jp.co.weltalin.android.yas.useractionlogger.contentlog.param

/**
 * 表示のタイプ
 */
public enum class ViewType {
    /**
     * リスト
     */
    List,

    /**
     * 詳細
     */
    Detail,

    /**
     * ダイジェスト
     */
    Digest
}
