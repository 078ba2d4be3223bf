/*
 * Holds a fetched agreement group id and its Agreement records, mapped from snake_case JSON keys.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import com.squareup.moshi.Json

@Suppress("unused")
internal data class PpaGetAgreementResponse(
    @Json(name = "agreement_group_id")
    val agreementGroupId: String,

    @Json(name = "agreements")
    val agreements: List<Agreement>,
)
