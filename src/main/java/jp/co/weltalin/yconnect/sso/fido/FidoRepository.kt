/*
 * Runs the network side of passkey (FIDO) sign-in and registration against the login server.
 * fetchSession sends an authorization request and pulls the session value out of the redirect.
 * Four methods post a JSON-encoded request through requestPassport and decode the reply into the
 * matching response type. continueAuthorizationFromSession posts a session, follows the grant
 * redirect and parses the final callback URI into an AuthorizationResult. Every HTTP call runs on
 * Dispatchers.IO, and each failing step is rethrown as FidoRepositoryException with a
 * FidoRepositoryError naming that step. Each method builds its own HttpCacheUtil, so the only
 * state shared between methods is the json instance.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.net.Uri
import jp.co.weltalin.yconnect.sso.api.authorization.AuthParameters
import jp.co.weltalin.yconnect.sso.api.authorization.CallbackParser
import jp.co.weltalin.yconnect.core.http.HttpCacheUtil
import jp.co.weltalin.yconnect.core.http.HttpHeaders
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.sso.AmrValues
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.ResponseMode
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.api.authorization.AuthorizationResult
import jp.co.weltalin.yconnect.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AssertionResultRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationResultRequest
import jp.co.weltalin.yconnect.sso.fido.response.AssertionOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AssertionResultResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationOptionsResponse
import jp.co.weltalin.yconnect.sso.fido.response.AttestationResultResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

internal object FidoRepository {

    /**
     * One instance both encodes requests and decodes responses; ignoreUnknownKeys lets a response
     * carrying fields the response classes lack still decode instead of failing as
     * PARSE_RESPONSE_ERROR.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * セッションから認可を継続し、コールバックURIを解析した認可結果を返す。
     *
     * @param cookies Cookieヘッダーに設定する値。
     */
    suspend fun continueAuthorizationFromSession(
        session: String,
        state: String,
        scheme: String,
        cookies: String
    ): AuthorizationResult {
        // セッションIDを送り、Locationヘッダーからgrant URLを取り出す
        // (同じクライアントとヘッダーをgrant URLへのリクエストでも使う)
        val client = HttpCacheUtil()
        // The session is sent as a request parameter, and the same Cookie headers are reused for
        // the grant request below.
        val params = HttpParameters().apply {
            put("session", session)
        }
        val requestHeaders = HttpHeaders().apply {
            put("Cookie", cookies)
        }

        try {
            withContext(Dispatchers.IO) {
                client.postSession(params, requestHeaders)
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
        // Read from the client right after postSession, before the same client is used again for
        // the grant request.
        val grantUrlString = client.responseHeaders["Location"]
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR)
        // Only a server-relative grant path passes, e.g. "/yconnect/v2/grant?x=1"; an absolute URL
        // or any other path ends the flow with NOT_GRANT_URL before a second request is made.
        if (!grantUrlString.startsWith("/yconnect/v2/grant")) {
            throw FidoRepositoryException(FidoRepositoryError.NOT_GRANT_URL)
        }

        // grant URLへリクエストを送り、Locationヘッダーの値を取り出す
        try {
            withContext(Dispatchers.IO) {
                client.getGrantPage(grantUrlString, requestHeaders)
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }
        // This second Location is the redirect to the app callback, not another server page.
        val location = client.responseHeaders["Location"]
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR)

        // LocationヘッダーのURIを解析して認可結果を得る
        return try {
            // scheme and state are handed to CallbackParser together with the URI; any exception
            // it throws becomes PARSE_CALLBACK_URI_ERROR.
            CallbackParser.parseCallbackUri(
                Uri.parse(location),
                scheme,
                state
            )
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_CALLBACK_URI_ERROR)
        }
    }

    /**
     * パスキーの認証チャレンジを取得する。
     */
    suspend fun fetchAssertionOptions(
        request: AssertionOptionsRequest,
        cookies: String
    ): AssertionOptionsResponse {
        val requestBody = json.encodeToString(AssertionOptionsRequest.serializer(), request)
        val response = requestPassport(
            passportRequestUrl = "https://login.example/passport/v1/assertion/options",
            requestBody = requestBody,
            cookies = cookies,
        )

        // Transport failures were already thrown as REQUEST_ERROR inside requestPassport, so only
        // a decoding failure reaches this catch.
        return try {
            json.decodeFromString(AssertionOptionsResponse.serializer(), response)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * パスキーの登録チャレンジを取得する。
     */
    suspend fun fetchAttestationOptions(
        request: AttestationOptionsRequest,
        cookies: String
    ): AttestationOptionsResponse {
        // Same flow as fetchAssertionOptions, aimed at the registration options endpoint.
        val requestBody = json.encodeToString(AttestationOptionsRequest.serializer(), request)
        val response = requestPassport(
            passportRequestUrl = "https://login.example/passport/v1/attestation/options",
            requestBody = requestBody,
            cookies = cookies,
        )

        // A body that does not match AttestationOptionsResponse ends as PARSE_RESPONSE_ERROR.
        return try {
            json.decodeFromString(AttestationOptionsResponse.serializer(), response)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * FIDOログイン用の認可リクエストを送り、Locationヘッダーのsessionパラメータを取得する。
     *
     * @return 取得したセッション値。
     */
    suspend fun fetchSession(
        idTokenHint: String,
        passportFlowType: PassportFlowType,
        serviceUrl: String?,
        cookies: String
    ): String {
        // HTTPクライアントを用意
        val authCache = HttpCacheUtil()

        // 認可リクエストのパラメータ
        val getParameters = AuthParameters.create(
            "none",
            SSOLoginTypeDetail.FIDO,
            serviceUrl,
            idTokenHint,
            AmrValues.SWK,
            ResponseMode.JSON,
            passportFlowType
        )

        // 認可リクエストのHTTPヘッダー
        val requestHeaders = HttpHeaders().apply {
            // The Cookie value is sent exactly as the caller passes it.
            put("Cookie", cookies)
        }

        // 認可リクエストを送る
        try {
            withContext(Dispatchers.IO) {
                // The authorization request is expected to answer with a redirect; the result is
                // read from the headers, not from the body.
                authCache.requestAuthorization(getParameters, requestHeaders)
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        // LocationヘッダーからセッションIDを抽出して返す。
        val location = authCache.responseHeaders["Location"]
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_LOCATION_HEADER_ERROR)
        return Uri.parse(location).getQueryParameter("session")
            ?: throw FidoRepositoryException(FidoRepositoryError.NOT_FOUND_SESSION_ERROR)
    }

    /**
     * パスキーの認証結果をサーバーに送信し、検証を行なってもらう。
     */
    suspend fun requestAssertionResult(
        request: AssertionResultRequest,
        cookies: String
    ): AssertionResultResponse {
        // Sends the signed assertion made on the device for the server to verify.
        val requestBody = json.encodeToString(AssertionResultRequest.serializer(), request)
        val response = requestPassport(
            passportRequestUrl = "https://login.example/passport/v1/assertion/result",
            requestBody = requestBody,
            cookies = cookies,
        )

        return try {
            // The decoded response is returned unchanged; this method does not inspect it.
            json.decodeFromString(AssertionResultResponse.serializer(), response)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * パスキーの登録結果をサーバーに送信し、検証を行なってもらう。
     */
    suspend fun requestAttestationResult(
        request: AttestationResultRequest,
        cookies: String
    ): AttestationResultResponse {
        // Sends the new credential's attestation for the server to verify.
        val requestBody = json.encodeToString(AttestationResultRequest.serializer(), request)
        val response = requestPassport(
            passportRequestUrl = "https://login.example/passport/v1/attestation/result",
            requestBody = requestBody,
            cookies = cookies,
        )

        return try {
            // A body that does not match AttestationResultResponse ends as PARSE_RESPONSE_ERROR.
            json.decodeFromString(AttestationResultResponse.serializer(), response)
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.PARSE_RESPONSE_ERROR)
        }
    }

    /**
     * 指定URLへリクエストボディをCookie付きで送り、レスポンスボディを返す。
     */
    private suspend fun requestPassport(
        passportRequestUrl: String,
        requestBody: String,
        cookies: String
    ): String {
        // A fresh client per call keeps the response of one passport request from being read by
        // another.
        val client = HttpCacheUtil()

        // リクエストヘッダー
        val headers = HttpHeaders().apply {
            put("Cookie", cookies)
        }

        // Any Throwable thrown by sendRequest is collapsed into REQUEST_ERROR, so callers cannot
        // tell the original failures apart.
        try {
            withContext(Dispatchers.IO) {
                client.sendRequest(
                    passportRequestUrl,
                    requestBody,
                    headers,
                )
            }
        } catch (e: Throwable) {
            throw FidoRepositoryException(FidoRepositoryError.REQUEST_ERROR)
        }

        // The body is returned as is; whether it is usable is decided only when the caller decodes
        // it.
        return client.responseBody
    }
}
