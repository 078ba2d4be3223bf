/*
 * Decides when to stop polling the recovery API status, and counts each check in a shared attempts
 * counter.
 */
package jp.co.weltalin.android.yjtop.application.bookmark

import io.reactivex.functions.Predicate
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryApiStatus
import kotlin.jvm.internal.Ref

internal class StatusPollPredicate(
    private val attempts: Ref.IntRef,
    private val polled: Boolean
) : Predicate<BookmarkRecoveryApiStatus> {
    override fun test(recoveryApiStatus: BookmarkRecoveryApiStatus): Boolean {
        // After POLL_MAX_RETRY counted checks, stops whatever the status and no longer increments.
        if (attempts.element >= BookmarkRecoveryService.POLL_MAX_RETRY) {
            return true
        }
        // Then stops on a recovered status or UNREGISTERED, and on MANUAL_RECOVERING only when
        // polled is false.
        attempts.element++
        return recoveryApiStatus.isRecovered() ||
            !polled && recoveryApiStatus == BookmarkRecoveryApiStatus.MANUAL_RECOVERING ||
            recoveryApiStatus == BookmarkRecoveryApiStatus.UNREGISTERED
    }
}
