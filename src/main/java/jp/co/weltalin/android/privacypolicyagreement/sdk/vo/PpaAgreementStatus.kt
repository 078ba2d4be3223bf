package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import adapter.DomainRegistry

/**
 * プライバシーポリシーの合意状態を表します。
 *
 */
enum class PpaAgreementStatus(private val statusNum: Int) : DomainRegistry {
    NOT_REGISTERED(0),
    AGREE(1),
    DISAGREE(2),
    ;

    /**
     * Returns the fixed code, not the ordinal, so reordering entries keeps values.
     */
    override fun toValue(): Int = statusNum
}
