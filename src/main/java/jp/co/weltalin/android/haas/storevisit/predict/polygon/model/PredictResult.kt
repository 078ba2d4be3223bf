package jp.co.weltalin.android.haas.storevisit.predict.polygon.model

/**
 * 店舗の予測結果
 *
 * @param gid 店舗ID
 * @param accuracy 確度
 */
internal data class PredictResult(
    val gid: String,
    val accuracy: Double
)
