/*
 * Puts the four requests of an agreement check behind one interface, so the same caller can use
 * remote servers or bundled assets. Each request returns a Retrofit Response, which lets the
 * caller tell an HTTP error code apart from a body.
 */
package jp.co.weltalin.android.privacypolicyagreement.sdk.infra

import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ConfigResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.ContentsResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaGetAgreementResponse
import jp.co.weltalin.android.privacypolicyagreement.sdk.vo.PpaSetAgreementRequest
import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Where the config (index file), the modal contents and the user's PPA agreement come from.
 */
internal interface AgreementDataSource {
    suspend fun fetchConfig(serviceId: String): Response<ConfigResponse>

    suspend fun fetchContents(version: Int): Response<ContentsResponse>

    /**
     * The remote implementation treats timeout as milliseconds.
     */
    suspend fun getPpaAgreement(accessToken: String, timeout: Long, agreementId: String): Response<PpaGetAgreementResponse>

    suspend fun setPpaAgreement(
        accessToken: String,
        timeout: Long,
        agreementId: String,
        ppaServiceId: Int,
        body: PpaSetAgreementRequest
    ): Response<ResponseBody>
}
