/*
 * Combines an optional sync status and an optional recovery status and answers recovery questions
 * by checking both sides, where either may be null. Each in-progress or need check first returns
 * false when the sync status reports all finished (FINISHED, synced or recovered), so a finished
 * sync status overrides whatever the recovery status says. isRecovered has no such guard.
 */
package jp.co.weltalin.android.yjtop.domain.model

data class BookmarkSyncStatusHolder(
        val yidSyncStatus: BookmarkYidSyncStatus? = null,
        val recoveryStatus: BookmarkRecoveryStatus? = null
) {

    fun isRecovered(): Boolean {
        // A null side counts as not recovered, so the default holder with both null gives false.
        return (yidSyncStatus?.isRecovered() ?: false)
                || (recoveryStatus?.isRecovered() ?: false)
    }

    fun isRecovering(): Boolean {
        // For example, SYNCED_NO_ERROR with recoveryStatus RECOVERING returns false here.
        if (yidSyncStatus != null && yidSyncStatus.isAllFinished()) return false

        return yidSyncStatus == BookmarkYidSyncStatus.RECOVERING
                || yidSyncStatus == BookmarkYidSyncStatus.MANUAL_RECOVERING
                || recoveryStatus == BookmarkRecoveryStatus.RECOVERING
                || recoveryStatus == BookmarkRecoveryStatus.MANUAL_RECOVERING
    }

    fun isManualRecovering(): Boolean {
        if (yidSyncStatus != null && yidSyncStatus.isAllFinished()) return false

        return yidSyncStatus == BookmarkYidSyncStatus.MANUAL_RECOVERING
                || recoveryStatus == BookmarkRecoveryStatus.MANUAL_RECOVERING
    }

    fun isNormalRecovering(): Boolean {
        if (yidSyncStatus != null && yidSyncStatus.isAllFinished()) return false

        return yidSyncStatus == BookmarkYidSyncStatus.RECOVERING
                || recoveryStatus == BookmarkRecoveryStatus.RECOVERING
    }

    fun isNeedRecovery(): Boolean {
        if (yidSyncStatus != null && yidSyncStatus.isAllFinished()) return false

        return yidSyncStatus == BookmarkYidSyncStatus.NEED_RECOVERY
                || recoveryStatus == BookmarkRecoveryStatus.NEED_RECOVERY
    }
}
