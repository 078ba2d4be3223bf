/*
 * Holds the recovery state, with an extra LOST_UNDETERMINED value for when loss is not yet known,
 * plus checks for determination and completed recovery.
 */
package jp.co.weltalin.android.yjtop.domain.model

enum class BookmarkRecoveryStatus {
    /** 復旧要 正常復旧も手動復旧も終了していない */
    NEED_RECOVERY,

    /** 復旧中 */
    RECOVERING,
    /** 復旧中手動登録あり */
    MANUAL_RECOVERING,

    /** 復旧完了正常終了 */
    RECOVERED_NO_ERROR,
    /** 復旧完了部分エラー終了 */
    RECOVERED_PARTIALLY_ERROR,
    /** 復旧完了全エラー終了(復旧一件も完了せずに終了) */
    RECOVERED_ALL_ERROR,

    /** まだ喪失しているかどうかが分からない！ */
    LOST_UNDETERMINED,
    ;

    fun dataLostDetermined(): Boolean {
        // Every other value counts as determined, including NEED_RECOVERY and the in-progress
        // states.
        return this != LOST_UNDETERMINED
    }

    fun isRecovered(): Boolean = when (this) {
        // Completed recovery regardless of error outcome.
        RECOVERED_NO_ERROR, RECOVERED_PARTIALLY_ERROR, RECOVERED_ALL_ERROR -> true
        else -> false
    }
}
