package jp.co.weltalin.android.minp.repository

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.reactivex.Single
import java.io.IOException
import jp.co.weltalin.android.minp.model.MiniProgramInfo
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Reads a mini program's information from the mini-program API at [baseUrl].
 */
class ApiRepository(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val appId: String
) {
    private val adapter = Moshi.Builder().add(KotlinJsonAdapterFactory()).build().adapter(MiniProgramInfo::class.java)

    /**
     * GET {baseUrl}/v1/miniprograms/{id}?appid=..; a debug request adds debug=1 and gets the
     * program's unreleased version. A non-2xx answer is the server's error (not a connection failure), an
     * empty body fails with [IOException].
     */
    fun getMiniProgramInfo(miniProgramId: String, isDebug: Boolean): Single<MiniProgramInfo> = Single.fromCallable {
        val url = baseUrl.toHttpUrl().newBuilder()
            .addPathSegments("v1/miniprograms")
            .addPathSegment(miniProgramId)
            .addQueryParameter("appid", appId)
            .apply { if (isDebug) addQueryParameter("debug", "1") }
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code}" }
            adapter.fromJson(response.body!!.string()) ?: throw IOException("empty body")
        }
    }
}
