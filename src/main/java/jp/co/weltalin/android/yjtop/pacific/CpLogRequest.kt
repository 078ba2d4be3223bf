package jp.co.weltalin.android.yjtop.pacific

import jp.co.weltalin.android.yjtop.domain.model.CpLogData
import org.json.JSONArray
import org.json.JSONObject

/** The body of the news content providers' log: the app's version and each article's page views. */
class CpLogRequest(private val logs: Map<String, CpLogData>, private val appVersion: String, private val isAndroid: Boolean) {

    fun toBody(): String = JSONObject()
        .put("appVersion", appVersion)
        .put("os", if (isAndroid) "android" else "")
        .put("logs", JSONArray(logs.values.map { JSONObject().put("articleId", it.articleId).put("articleType", it.articleType).put("pv", it.pv) }))
        .toString()
}
