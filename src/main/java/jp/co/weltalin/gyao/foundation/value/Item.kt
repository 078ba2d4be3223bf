/*
 * Builds Item values from org.json objects, reading strings and booleans with opt getters, so
 * missing keys give empty strings or false instead of throwing. Images are parsed by JsonHolder's
 * parser from the "images" array turned back into text, and the "ult" object goes to LinkUlt.from.
 */
package jp.co.weltalin.gyao.foundation.value

import jp.co.weltalin.gyao.foundation.JsonUtil
import jp.co.weltalin.gyao.foundation.util.json.JsonHolder
import org.json.JSONArray
import org.json.JSONObject

data class Item(
    val id: String,
    val title: String,
    val contentTitle: String,
    val url: String,
    val duration: String,
    val subText: String,
    val imageList: List<Image>,
    val linkUlt: LinkUlt,
    val rentalRequired: Boolean
) {
    companion object {
        @JvmStatic
        fun from(json: JSONObject): Item = Item(
            id = json.optString("id"),
            title = json.optString("title"),
            contentTitle = json.optString("contentTitle"),
            url = json.optString("url"),
            duration = json.optString("duration"),
            subText = json.optString("subText"),
            imageList = JsonHolder.parser.parse(Image::class.java, JsonUtil.getJSONArray(json, "images").toString()),
            linkUlt = LinkUlt.from(JsonUtil.getJSONObject(json, "ult")),
            rentalRequired = json.optBoolean("rentalRequired")
        )

        @JvmStatic
        fun from(jsonArray: JSONArray): List<Item> = 0.until(jsonArray.length()).map {
            from(JsonUtil.getJSONObject(jsonArray, it))
        }
    }
}
