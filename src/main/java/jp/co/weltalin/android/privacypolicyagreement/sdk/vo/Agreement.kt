package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import com.squareup.moshi.Json

/**
 * 同意状態取得APIレスポンス データクラス
 *
 * @property agreementId 同意ID
 * @property version 同意バージョン
 * @property status 同意状態
 * @property subAgreements サブ同意配列
 */
internal data class Agreement(
    @Json(name = "agreement_id") val agreementId: Int,
    @Json(name = "version") val version: Int,
    @Json(name = "status") val status: PpaAgreementStatus,
    @Json(name = "sub_agreements") val subAgreements: List<SubAgreement>
) {
    /**
     * サブ同意 データクラス
     * @property subAgreementId サブ同意ID
     * @property version サブ同意バージョン
     * @property status 同意状態
     */
    data class SubAgreement(
        @Json(name = "sub_agreement_id") val subAgreementId: Int,
        @Json(name = "version") val version: Int,
        @Json(name = "status") val status: PpaAgreementStatus
    )
}
