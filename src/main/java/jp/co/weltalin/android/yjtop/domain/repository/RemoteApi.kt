package jp.co.weltalin.android.yjtop.domain.repository

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.network.api.json.PushTokenJson
import jp.co.weltalin.android.yjtop.network.api.json.TrendSearchWordRankingJson
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * The app's API client: builds each request against [baseUrl] and reads the JSON answer into the
 * network/api/json classes (Jackson). A status other than 2xx is an [HttpException]. Calls run when
 * the returned Single is subscribed to.
 */
class RemoteApi(
    private val baseUrl: HttpUrl,
    private val client: OkHttpClient = OkHttpClient(),
    private val objectMapper: ObjectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
) {

    /** Makes the client; the base address is the system property `yjtop.apiUrl` unless given. */
    open class Factory(private val baseUrl: String = System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL)) {
        open fun create(): RemoteApi = RemoteApi(baseUrl.toHttpUrl())
    }

    class HttpException(val code: Int, message: String) : IOException("HTTP $code $message")

    /** The push notification token of this device. */
    fun getPushToken(): Single<PushTokenJson> = get("v1/push/token", PushTokenJson::class.java)

    /** The trend search word ranking, with the announces and the live trend word. */
    fun getTrendSearchWordRanking(): Single<TrendSearchWordRankingJson> =
        get("v1/trend/searchWordRanking", TrendSearchWordRankingJson::class.java)

    /** The page at [url] as text (the address is the caller's, not the API host). */
    fun getWebContents(url: String): Single<String> = Single.fromCallable { body(Request.Builder().url(url).build()) }

    private fun <T> get(path: String, type: Class<T>, vararg query: Pair<String, Any?>): Single<T> =
        Single.fromCallable {
            val url = baseUrl.newBuilder().addPathSegments(path).apply {
                query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value.toString()) }
            }.build()
            objectMapper.readValue(body(Request.Builder().url(url).build()), type)
        }

    private fun body(request: Request): String =
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw HttpException(response.code, response.message)
            response.body?.string().orEmpty()
        }

    companion object {
        const val API_URL_PROPERTY = "yjtop.apiUrl"
        private const val DEFAULT_API_URL = "https://api.example"
    }
}
