/*
 * Each agreement status carries a fixed integer that toValue returns: 0 not registered, 1 agree, 2
 * disagree.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.adapter.IntValueEnum

/**
 * プライバシーポリシーの合意状態を表します。
 *
 */
enum class PpaAgreementStatus(private val statusNum: Int) : IntValueEnum {
    NOT_REGISTERED(0),
    AGREE(1),
    DISAGREE(2),
    ;

    override fun toValue(): Int = statusNum
}
