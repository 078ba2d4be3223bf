package jp.co.weltalin.android.yjtop.application.bookmark

import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.model.BookmarkRecoveryStatus
import jp.co.weltalin.android.yjtop.domain.repository.preference2.BookmarkPreferenceRepository

/**
 * The recovery status of the logged-in account's bookmarks saved by an older version: [check] is
 * true once it is known whether they were lost (any status but LOST_UNDETERMINED for this account).
 */
class BookmarkRecoveryChecker(
    private val loginService: LoginService,
    private val bookmarkPreferenceRepository: BookmarkPreferenceRepository
) {

    fun check(): Boolean = bookmarkPreferenceRepository.getRecoveryStatus(loginService.getYid2()).dataLostDetermined()

    fun save(status: BookmarkRecoveryStatus) = bookmarkPreferenceRepository.setRecoveryStatus(loginService.getYid2(), status)
}
