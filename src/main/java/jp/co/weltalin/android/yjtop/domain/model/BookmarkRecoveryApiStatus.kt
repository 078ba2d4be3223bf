/*
 * Maps string recovery status codes onto enum constants and tells whether a status counts as a
 * completed recovery, whatever its error outcome.
 */
package jp.co.weltalin.android.yjtop.domain.model

import kotlin.jvm.JvmStatic

enum class BookmarkRecoveryApiStatus(
        val recoveryStatus: String
) {
    /** 復旧中 */
    RECOVERING("0"),
    /** 復旧完了正常終了 */
    RECOVERED_NO_ERROR("1"),
    /** 復旧中手動登録あり */
    MANUAL_RECOVERING("2"),
    /** 復旧完了部分エラー終了 */
    RECOVERED_PARTIALLY_ERROR("3"),
    /** 復旧完了全エラー終了(復旧一件も完了せずに終了) */
    RECOVERED_ALL_ERROR("4"),

    /** 復旧登録ステータス なし */
    UNREGISTERED("999"),
    ;

    /**
     * True only for the three completed outcomes, including partial and total error; in-progress
     * states and UNREGISTERED give false.
     */
    fun isRecovered(): Boolean = when (this) {
        RECOVERED_NO_ERROR, RECOVERED_PARTIALLY_ERROR, RECOVERED_ALL_ERROR -> true
        else -> false
    }

    companion object {
        @JvmStatic
        fun create(recoveryStatus: String): BookmarkRecoveryApiStatus {
            // Unmatched codes map to UNREGISTERED, so a code such as "5" gives UNREGISTERED while
            // "3" gives RECOVERED_PARTIALLY_ERROR.
            return values().firstOrNull { it.recoveryStatus == recoveryStatus } ?: UNREGISTERED
        }
    }
}
