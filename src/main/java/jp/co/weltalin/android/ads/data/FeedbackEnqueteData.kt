package jp.co.weltalin.android.ads.data

import java.io.Serializable

/**
 * フィードバックEnqueteデータクラス
 *
 * @constructor
 * text: String?, qn: Int?
 * @property text  アンケートの質問文
 * @property qn    アンケートの質問ID
 */
data class FeedbackEnqueteData(
    val text: String?,
    val qn: Int?
) : Serializable
