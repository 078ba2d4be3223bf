// Stand-in for the ad SDK's ad JSON parser (the ad server's format is not rebuilt): reads an array
// of ads with the fields the app uses, each under its field's name (the request's own fields come
// with the response); null when the text is not such an array.
package jp.co.weltalin.android.ads.adjson

import jp.co.weltalin.android.ads.addata.YJNativeAdData
import jp.co.weltalin.android.ads.data.FeedbackData
import jp.co.weltalin.android.ads.data.FeedbackEnqueteData
import jp.co.weltalin.android.ads.omsdk.VerificationScript
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AdJsonParser {
    fun parse(json: String): List<YJNativeAdData>? = try {
        val array = JSONArray(json)
        (0 until array.length()).map { ad(array.getJSONObject(it)) }
    } catch (e: JSONException) {
        null
    }

    private fun JSONObject.str(k: String) = if (isNull(k)) null else optString(k)
    private fun <T> JSONObject.list(k: String, item: JSONArray.(Int) -> T) = optJSONArray(k)?.let { a -> (0 until a.length()).map { a.item(it) } }

    private fun ad(o: JSONObject): YJNativeAdData {
        fun s(k: String) = o.str(k)
        fun i(k: String) = if (o.has(k)) o.optInt(k) else null
        val feedback = o.optJSONObject("feedbackData")?.let { f ->
            FeedbackData(f.str("type"), f.str("optoutUrl"), f.str("statusApiUrl"), f.str("blockApiUrl"), f.str("enqueteApiUrl"),
                f.str("paramsM"), f.str("paramsO"),
                f.list("enquete") { getJSONObject(it).let { q -> FeedbackEnqueteData(q.str("text"), if (q.has("qn")) q.optInt("qn") else null) } }.orEmpty())
        }
        val scripts = o.list("verificationScripts") { getJSONObject(it).let { v -> VerificationScript(v.optString("url"), v.str("vendorKey"), v.str("params")) } }
        val judgments = o.list("viewableJudgments") {
            getJSONObject(it).let { j -> YJNativeAdData.ViewableJudgment(j.str("type"), j.list("trackers") { getJSONObject(it).let { t -> YJNativeAdData.Tracker(t.str("url"), t.str("event")) } }) }
        }
        val custom = o.optJSONObject("customFields")?.let { c -> c.keys().asSequence().associateWith { c.optString(it) } }
        return YJNativeAdData(
            null, ArrayList(scripts.orEmpty()), null, null, null, null, s("adId"), s("title"), s("text"), s("principal"), s("lpUrl"),
            s("imageUrl"), s("iconImageUrl"), i("imageWidth"), i("imageHeight"), s("impsUrl"), s("feedbackUrl"), feedback,
            s("videoUrl"), s("videoThumbnailUrl"), s("vastXml"), s("buttonText"), s("clickUrl"), s("displayUrl"),
            s("templateId"), s("adFormat"), s("creativeId"), s("campaignId"), s("advertiserId"), o.list("viewableImpsUrls", JSONArray::getString), s("omVendorKey"),
            s("omVendorParams"), judgments, i("priority"), o.list("additionalImpsUrls", JSONArray::getString), if (o.has("isSponsored")) o.optBoolean("isSponsored") else null,
            if (o.has("score")) o.optDouble("score") else null, custom, s("extraJson")
        )
    }
}
