package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import com.squareup.moshi.Json

/**
 * 同意状態を登録するためのオブジェクト
 *
 * @property version 同意済みのバージョン
 * @property status 同意状態
 * @property forceUpdate 強制更新のフラグ
 */
@Suppress("unused")
internal data class PpaSetAgreementRequest(
    @Json(name = "version")
    val version: Int,

    @Json(name = "status")
    val status: PpaAgreementStatus,

    @Json(name = "force_update")
    val forceUpdate: Boolean? = null,
)
