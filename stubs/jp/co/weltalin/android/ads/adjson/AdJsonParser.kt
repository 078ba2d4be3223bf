// Stand-in for the ad SDK's ad JSON parser (the ad server's format is not rebuilt): reads an array
// of ads with the fields the app shows; null when the text is not such an array.
package jp.co.weltalin.android.ads.adjson

import jp.co.weltalin.android.ads.addata.YJNativeAdData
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

    private fun ad(o: JSONObject): YJNativeAdData {
        fun s(k: String) = if (o.isNull(k)) null else o.optString(k)
        fun i(k: String) = if (o.has(k)) o.optInt(k) else null
        return YJNativeAdData(
            null, ArrayList(), null, null, null, null, s("adId"), s("title"), s("text"), s("principal"), s("lpUrl"),
            s("imageUrl"), s("iconImageUrl"), i("imageWidth"), i("imageHeight"), s("impsUrl"), s("feedbackUrl"), null,
            s("videoUrl"), s("videoThumbnailUrl"), s("vastXml"), s("buttonText"), s("clickUrl"), s("displayUrl"),
            s("templateId"), s("adFormat"), s("creativeId"), s("campaignId"), s("advertiserId"), null, s("omVendorKey"),
            s("omVendorParams"), null, i("priority"), null, if (o.has("isSponsored")) o.optBoolean("isSponsored") else null,
            null, null, s("extraJson")
        )
    }
}
