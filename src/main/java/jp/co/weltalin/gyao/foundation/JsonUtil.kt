package jp.co.weltalin.gyao.foundation

import org.json.JSONArray
import org.json.JSONObject

/** JSON reads that never throw: a missing or mistyped value gives an empty object, array, "" or 0. */
object JsonUtil {

    @JvmStatic
    fun getJSONObject(json: JSONObject?, key: String): JSONObject = json?.optJSONObject(key) ?: JSONObject()

    @JvmStatic
    fun getJSONObject(array: JSONArray?, index: Int): JSONObject = array?.optJSONObject(index) ?: JSONObject()

    @JvmStatic
    fun getJSONArray(json: JSONObject?, key: String): JSONArray = json?.optJSONArray(key) ?: JSONArray()

    @JvmStatic
    fun getString(json: JSONObject?, key: String): String = json?.optString(key) ?: ""

    @JvmStatic
    fun getInt(json: JSONObject?, key: String): Int = json?.optInt(key) ?: 0
}

/** The array's items as strings, in order (a non-string item gives its JSON text). */
fun JSONArray.toStringList(): List<String> = (0 until length()).map { optString(it) }
