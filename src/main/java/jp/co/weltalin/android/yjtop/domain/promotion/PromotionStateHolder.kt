package jp.co.weltalin.android.yjtop.domain.promotion

import jp.co.weltalin.android.yjtop.domain.auth.LoginFrom
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LoginPreferenceRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.ReviewPreferenceRepository

/**
 * The states the home's promotions ask about: whether the home is on screen (in memory), where the
 * last login came from and when the login promotion was last shown (the "login" preferences), and
 * whether the review prompt was turned off by the user (the "review" preferences).
 */
class PromotionStateHolder(
    private val loginPreference: LoginPreferenceRepository,
    private val reviewPreference: ReviewPreferenceRepository,
    private val clock: () -> Long = System::currentTimeMillis
) {

    @Volatile
    private var shown = false

    /** Whether the home screen is showing (set by the home, cleared by a promotion that checks it once). */
    val isShown: Boolean
        get() = shown

    fun setShown(shown: Boolean) {
        this.shown = shown
    }

    fun setLoginFrom(loginFrom: LoginFrom) = loginPreference.save(loginFrom)

    /** Where the last login came from (NOT_LOGGED_IN when none is recorded). */
    fun browserSyncLoginFrom(): LoginFrom = loginPreference.getLoginFrom()

    /** True until the login promotion has been shown once. */
    val isFirstLoginPromotion: Boolean
        get() = loginPreference.getLastLoginPromotionTime() == 0L

    fun markLoginPromotionShown() = loginPreference.setLastLoginPromotionTime(clock())

    fun canShowReviewPromotion(): Boolean = !reviewPreference.isSuppressed()
}
