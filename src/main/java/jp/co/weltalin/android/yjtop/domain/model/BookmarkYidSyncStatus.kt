/*
 * Represents sync status codes as enum constants keyed by an integer, with predicates grouping
 * them into needs-sync, syncing, synced, recovering and recovered sets. The old-format codes 3 to
 * 5 have their own predicates and are not part of the current finished check. Declaration order
 * does not follow value, since SYNCED_NO_ERROR (13) is declared before SYNCED_HAS_ERROR (12), so
 * ordinal must not be used where the integer is meant.
 */
package jp.co.weltalin.android.yjtop.domain.model

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

@Suppress("ConstructorParameter")
enum class BookmarkYidSyncStatus(
        @JvmField val value: Int
) {
    /** 未同期 */
    NOT_APPROVAL(0),
    /** 同期エラー */
    SYNC_ERROR(1),
    /** 同期している */
    SYNCING(2),
    /** 同期済み正常終了 */
    SYNCED_NO_ERROR(13),
    /** 同期済みエラー終了 */
    SYNCED_HAS_ERROR(12),
    /** 同期済み */
    FINISHED(14),

    /** 旧仕様の同期済み正常終了 */
    OLD_SYNCED_NO_ERROR(3),
    /** 旧仕様の同期済みエラー終了 */
    OLD_SYNCED_HAS_ERROR(4),
    /** 旧仕様の同期済み */
    OLD_FINISHED(5),


    /** 復旧要 正常復旧も手動復旧も終了していない */
    NEED_RECOVERY(6),

    /** 復旧中 */
    RECOVERING(7),
    /** 復旧中手動登録あり */
    MANUAL_RECOVERING(8),

    /** 復旧完了正常終了 */
    RECOVERED_NO_ERROR(9),
    /** 復旧完了部分エラー終了 */
    RECOVERED_PARTIALLY_ERROR(10),
    /** 復旧完了全エラー終了(復旧一件も完了せずに終了) */
    RECOVERED_ALL_ERROR(11),
    ;

    fun needSync(): Boolean {
        return when (this) {
            // Only the not-approved and error states need sync; recovery states do not.
            NOT_APPROVAL, SYNC_ERROR -> true
            else -> false
        }
    }

    fun isAllFinished(): Boolean {
        // Covers FINISHED, both synced states and all three recovered states; the old-format
        // finished codes are excluded, see isOldAllFinished.
        return (this == FINISHED)
                || isSynced()
                || isRecovered()
    }

    fun isSyncing(): Boolean {
        return (this == SYNCING)
    }

    fun isSynced(): Boolean {
        return when (this) {
            SYNCED_NO_ERROR, SYNCED_HAS_ERROR -> true
            else -> false
        }
    }

    fun isRecovered(): Boolean {
        return when (this) {
            RECOVERED_NO_ERROR, RECOVERED_PARTIALLY_ERROR, RECOVERED_ALL_ERROR -> true
            else -> false
        }
    }

    fun isRecovering(): Boolean {
        return when (this) {
            RECOVERING, MANUAL_RECOVERING -> true
            else -> false
        }
    }

    fun isOldAllFinished(): Boolean {
        // Old-format counterpart of isAllFinished; recovered states are not included.
        return (this == OLD_FINISHED) || isOldSynced()
    }

    fun isOldSynced(): Boolean {
        return when (this) {
            OLD_SYNCED_HAS_ERROR, OLD_SYNCED_NO_ERROR -> true
            else -> false
        }
    }

    companion object {
        @JvmStatic
        fun create(value: Int): BookmarkYidSyncStatus {
            // Linear search by value; an unknown integer such as 99 falls back to NOT_APPROVAL,
            // which needSync then treats as needing sync.
            for (status in values()) {
                if (status.value == value) return status
            }
            return NOT_APPROVAL
        }
    }
}
