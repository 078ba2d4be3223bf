package jp.co.weltalin.android.yjtop.domain.model

/**
 * フォロー状態を表すステータス
 */
enum class FollowState {
    /** フォローされている */
    FOLLOW,
    /** フォローされていない */
    NOT_FOLLOW,
    /** 不明 */
    UNKNOWN,
}
