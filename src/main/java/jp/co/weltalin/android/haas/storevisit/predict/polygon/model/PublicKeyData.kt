package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

import com.squareup.moshi.Json

/**
 * 公開鍵保存情報データクラス
 *
 * @param version バージョン
 * @param value 公開鍵
 */
internal data class PublicKeyData(
    @Json(name = "ver")
    val version: Int,
    @Json(name = "val")
    val value: String
)
