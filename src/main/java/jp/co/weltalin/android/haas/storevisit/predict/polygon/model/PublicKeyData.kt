package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

import com.squareup.moshi.Json

/**
 * 公開鍵保存情報データクラス
 *
 * @param version バージョン
 * @param value 公開鍵
 */
internal data class PublicKeyData(
    @field:Json(name = "ver")
    val version: Int,
    @field:Json(name = "val")
    val value: String
)
