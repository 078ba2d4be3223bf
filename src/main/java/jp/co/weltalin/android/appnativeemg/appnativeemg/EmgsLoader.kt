package jp.co.weltalin.android.appnativeemg.appnativeemg

import jp.co.weltalin.android.appnativeemg.appnativeemg.exception.EmgException
import jp.co.weltalin.android.appnativeemg.model.Emg
import jp.co.weltalin.android.appnativeemg.model.EmgsData
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Reads the emergency notices from the emergency server: `{"emg1":{"id":…,"text":…,"url":…},"emg2":…,"emg3":…}`,
 * a level left out or null has nothing to show. A failed request is an [EmgException] of code NETWORK, an answer in
 * another form one of code FORMAT. The server's address is the setting [URL_PROPERTY].
 */
class EmgsLoader(private val client: OkHttpClient = OkHttpClient()) {

    fun load(url: String): EmgsData {
        val json = try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw EmgException.createNetworkError(response.code, null)
                response.body?.string().orEmpty()
            }
        } catch (e: IOException) {
            throw EmgException.createNetworkError(0, e)
        }
        return try {
            val root = JSONObject(json)
            EmgsData(root.emg("emg1"), root.emg("emg2"), root.emg("emg3"))
        } catch (e: JSONException) {
            throw EmgException.createFormatError(json, e)
        }
    }

    private fun JSONObject.emg(name: String): Emg? = optJSONObject(name)?.let {
        Emg(it.getString("id"), it.getString("text"), if (it.isNull("url")) null else it.optString("url").ifEmpty { null })
    }

    companion object {
        const val URL_PROPERTY = "appnativeemg.url"

        /** The emergency server's address, or null when none is set (no notice is asked for). */
        @JvmStatic
        fun configuredUrl(): String? = System.getProperty(URL_PROPERTY)
    }
}
