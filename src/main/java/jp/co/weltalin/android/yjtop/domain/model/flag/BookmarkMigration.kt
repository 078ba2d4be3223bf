/*
 * Decides whether the bookmark migration promotion may be shown for a flag. The checks run in a
 * fixed order: the holder must report that migration is needed, the flag must not mark YID sync as
 * EOL, and the stored sync status must be clear. Only then does the flag's phase decide.
 */
package jp.co.weltalin.android.yjtop.domain.model.flag

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.BookmarkYidSyncStatus

class BookmarkMigration(
    domainRegistry: DomainRegistry
) : Promotion() {

    companion object {
        /**
         * PHASE_3 aliases this value, so phase 3 is the only phase that lets isShowable return
         * true.
         */
        const val PHASE_DEFAULT = 3
        const val PHASE_1 = 1
        const val PHASE_2 = 2
        const val PHASE_3 = PHASE_DEFAULT
    }

    private val promotionStateHolder = domainRegistry.promotionStateHolder
    private val bookmarkPreferenceRepository = domainRegistry.preferenceRepositories.bookmark()

    override fun isShowable(flag: Flag): Boolean {
        return when {
            promotionStateHolder.isBookmarkMigrationNeeded().not() -> false
            flag.bookmarkMigrationInfo.isEOLYidSync() -> false
            else -> {
                val status = bookmarkPreferenceRepository.yidSyncStatus
                when {
                    // Any status that is syncing, finished, needs recovery, or is recovering or
                    // recovered blocks the promotion; only other statuses reach the phase check.
                    status.isSyncing() || status.isAllFinished() || status.isOldAllFinished() -> false
                    status == BookmarkYidSyncStatus.NEED_RECOVERY -> false
                    status.isRecovering() || status.isRecovered() -> false
                    else -> flag.bookmarkMigrationInfo.phase == PHASE_DEFAULT
                }
            }
        }
    }
}
