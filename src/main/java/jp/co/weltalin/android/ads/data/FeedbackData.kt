package jp.co.weltalin.android.ads.data

import java.io.Serializable

/**
 * フィードバックデータクラス
 *
 * @constructor
 * type: String?, optoutUrl: String?, statusApiUrl: String?, blockApiUrl: String?, enqueteApiUrl: String?, paramsM: String?, paramsO: String?, enquete: List<FeedbackEnqueteData>
 * @property type            広告がどちらのフィードバック受信形式か
 * @property optoutUrl       opt_out用URL
 * @property statusApiUrl    フィードバック機能「状態取得API」リクエスト先URL
 * @property blockApiUrl     フィードバック機能「ブロック登録API」リクエスト先URL
 * @property enqueteApiUrl   フィードバック機能「アンケートAPI」リクエスト先URL
 * @property paramsM          フィードバック機能向け特別パラメータ
 * @property paramsO          フィードバック機能向け特別パラメータ
 * @property enquete          配信されたアンケート配列
 */
data class FeedbackData(
    var type: String? = null,
    var optoutUrl: String? = null,
    var statusApiUrl: String? = null,
    var blockApiUrl: String? = null,
    var enqueteApiUrl: String? = null,
    var paramsM: String? = null,
    var paramsO: String? = null,
    var enquete: List<FeedbackEnqueteData> = ArrayList()
) : Serializable
