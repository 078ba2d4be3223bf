/*
 * Talks to two HTTP hosts through Retrofit: config and contents come from the config host, and the
 * agreement is read and written on the PPA host. Each request builds its service on the spot from
 * the current base URL setting and its own timeout, so a changed system property or timeout
 * applies to the next call.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra

import android.content.Context
import jp.co.weltalin.android.privacypolicyagreement.sdk.PrivacyPolicyAgreement
import jp.co.weltalin.android.privacypolicyagreement.sdk.constant.PrivacyPolicyAgreementEnv
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.moshi.JsonConverter
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ConfigResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaGetAgreementResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaSetAgreementRequest
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.concurrent.TimeUnit

/**
 * Reads the config and contents from the config host and the agreement from the PPA host of [env].
 * Both addresses can be replaced by the settings [CONFIG_URL_PROPERTY] and [PPA_URL_PROPERTY].
 */
internal class RemoteDataSource(
    context: Context,
    private val env: PrivacyPolicyAgreementEnv
) : AgreementDataSource {

    /**
     * Paths are relative, so they resolve below the base URL's path; for service id abc and
     * version 3 the contents path is abc/contents/3.json.
     */
    private interface ConfigApi {
        @GET("{serviceId}/index.json")
        suspend fun index(@Path("serviceId") serviceId: String): Response<ConfigResponse>

        @GET("{serviceId}/contents/{version}.json")
        suspend fun contents(@Path("serviceId") serviceId: String, @Path("version") version: Int): Response<ContentsResponse>
    }

    /**
     * Both calls take the full header value, and the callers below put Bearer in front of the
     * access token.
     */
    private interface PpaApi {
        @GET("v1/agreements/{agreementId}")
        suspend fun get(
            @Header("Authorization") authorization: String,
            @Path("agreementId") agreementId: String
        ): Response<PpaGetAgreementResponse>

        @PUT("v1/agreements/{agreementId}")
        suspend fun set(
            @Header("Authorization") authorization: String,
            @Path("agreementId") agreementId: String,
            @Query("service_id") serviceId: Int,
            @Body body: PpaSetAgreementRequest
        ): Response<ResponseBody>
    }

    /**
     * Shared base client. Each per-call client derived by newBuilder reuses its connection pool
     * and dispatcher and differs only in its call timeout.
     */
    private val client = OkHttpClient()

    private fun <T> api(setting: String, default: String, timeoutMs: Long, type: Class<T>): T {
        // The system property, when set, wins over the environment's address, and it is read again
        // on every call.
        val base = System.getProperty(setting) ?: default
        return Retrofit.Builder()
            .baseUrl(if (base.endsWith("/")) base else "$base/")
            .client(client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build())
            .addConverterFactory(MoshiConverterFactory.create(JsonConverter.moshi))
            .build()
            .create(type)
    }

    override suspend fun fetchConfig(serviceId: String): Response<ConfigResponse> =
        api(CONFIG_URL_PROPERTY, env.configContentsUrl, PrivacyPolicyAgreement.Timeouts.remoteConfigTimeoutMs, ConfigApi::class.java)
            .index(serviceId)

    /**
     * The service id comes from PrivacyPolicyAgreement, not from a parameter, and the timeout is
     * the contents one, not the config one.
     */
    override suspend fun fetchContents(version: Int): Response<ContentsResponse> =
        api(CONFIG_URL_PROPERTY, env.configContentsUrl, PrivacyPolicyAgreement.Timeouts.remoteContentsTimeoutMs, ConfigApi::class.java)
            .contents(PrivacyPolicyAgreement.getServiceId(), version)

    override suspend fun getPpaAgreement(accessToken: String, timeout: Long, agreementId: String): Response<PpaGetAgreementResponse> =
        api(PPA_URL_PROPERTY, env.ppaUrl, timeout, PpaApi::class.java).get("Bearer $accessToken", agreementId)

    override suspend fun setPpaAgreement(
        accessToken: String,
        timeout: Long,
        agreementId: String,
        ppaServiceId: Int,
        body: PpaSetAgreementRequest
    ): Response<ResponseBody> =
        api(PPA_URL_PROPERTY, env.ppaUrl, timeout, PpaApi::class.java).set("Bearer $accessToken", agreementId, ppaServiceId, body)

    companion object {
        const val CONFIG_URL_PROPERTY = "privacypolicyagreement.configUrl"
        const val PPA_URL_PROPERTY = "privacypolicyagreement.ppaUrl"
    }
}
