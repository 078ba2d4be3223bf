package jp.co.weltalin.android.yjtop.application.lyp

import jp.co.weltalin.android.yjtop.domain.model.LYPPremium

/** The premium row of the tool list: the offer ([Success]), a failed lookup, or nothing for a non-premium user. */
sealed class LYPPremiumResult {
    open val premium: LYPPremium? = null

    data class Success(override val premium: LYPPremium) : LYPPremiumResult()
    object Error : LYPPremiumResult()
    object Unavailable : LYPPremiumResult()
}
