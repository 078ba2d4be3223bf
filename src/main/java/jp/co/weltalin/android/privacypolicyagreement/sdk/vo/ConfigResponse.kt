package jp.co.weltalin.android.privacypolicyagreement.sdk.vo

import com.squareup.moshi.Json
import java.util.Date

/**
 * コンフィグ取得APIレスポンス データクラス
 *
 * @property isActive アクティブ状態データ
 * @property agreementVersion 同意バージョン
 * @property agreements 同意分類区分配列
 * @property timeout タイムアウト設定
 */
internal data class ConfigResponse(
    @Json(name = "isActive") val isActive: IsActive,
    @Json(name = "agreementVersion") val agreementVersion: Int,

    @Json(name = "agreements") val agreements: List<Agreements>,
    @Json(name = "timeout") val timeout: Timeout
) {
    /**
     * 同意分類区分 データクラス
     *
     * @property cacheDurationSec キャッシュ保持時間
     * @property agreementType 同意分類区分
     * @property periodStart 同意期間開始日時
     * @property periodEnd 同意期間終了日時
     */
    data class Agreements(
        @Json(name = "cacheDurationSec") val cacheDurationSec: Int,
        @Json(name = "agreementType") val agreementType: AgreementType,
        @Json(name = "periodStart") val periodStart: Date,
        @Json(name = "periodEnd") val periodEnd: Date
    )

    /**
     * アクティブ状態 データクラス
     *
     * @property android Android 端末でのアクティブ状態
     */
    data class IsActive(
        @Json(name = "android") val android: Boolean
    )

    /**
     * タイムアウト設定 データクラス
     *
     * @property getPpa getPpa API タイムアウト時間
     * @property putPpa putPpa API タイムアウト時間
     */
    data class Timeout(
        @Json(name = "getPpa") val getPpa: Long,
        @Json(name = "putPpa") val putPpa: Long
    )
}
