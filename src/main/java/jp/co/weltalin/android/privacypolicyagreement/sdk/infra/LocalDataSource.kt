/*
 * Serves the agreement flow from JSON files bundled in the assets. Each request maps to one fixed
 * file, parsed with the shared Moshi instance.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra

import android.content.Context
import jp.co.weltalin.android.privacypolicyagreement.sdk.infra.moshi.JsonConverter
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ConfigResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaGetAgreementResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaSetAgreementRequest
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import retrofit2.Response

/**
 * Answers from the app's assets instead of the servers: `privacypolicyagreement/index.json`,
 * `privacypolicyagreement/contents.json` and `privacypolicyagreement/agreement.json`. A missing
 * file answers 404; setting the agreement always succeeds.
 */
internal class LocalDataSource(private val context: Context) : AgreementDataSource {

    /**
     * Any IOException while opening or reading, such as a missing asset, becomes an error Response
     * with code 404 and an empty body. A JSON parse failure is not caught and reaches the caller,
     * and a literal null document gives a success whose body is null.
     */
    private fun <T> read(name: String, type: Class<T>): Response<T> {
        val json = try {
            context.assets.open("privacypolicyagreement/$name").bufferedReader().use { it.readText() }
        } catch (e: java.io.IOException) {
            return Response.error(404, "".toResponseBody())
        }
        return Response.success(JsonConverter.moshi.adapter(type).fromJson(json))
    }

    /**
     * The same index.json answers whatever service id is asked for, and likewise contents.json
     * answers any version.
     */
    override suspend fun fetchConfig(serviceId: String) = read("index.json", ConfigResponse::class.java)

    override suspend fun fetchContents(version: Int) = read("contents.json", ContentsResponse::class.java)

    override suspend fun getPpaAgreement(accessToken: String, timeout: Long, agreementId: String) =
        read("agreement.json", PpaGetAgreementResponse::class.java)

    override suspend fun setPpaAgreement(
        accessToken: String,
        timeout: Long,
        agreementId: String,
        ppaServiceId: Int,
        body: PpaSetAgreementRequest
    ): Response<ResponseBody> = Response.success("{}".toResponseBody())
}
