/*
 * Runs a FIDO2 sign-in in two stages. getSignPendingIntent checks device support and login inputs.
 * It then fetches a session and assertion options from the server and publishes a Fido2 sign
 * PendingIntent through signPendingIntent. sign takes an activity result from the authenticator,
 * sends the assertion to the server and publishes the returned Uri through signUri. Each stage
 * sets its LiveData to loading, and each early exit publishes a FidoSignException that carries a
 * FidoSignError naming the failed step.
 */
package jp.co.weltalin.yconnect.sso.fido

import android.app.Activity
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.fido.fido2.api.common.ErrorCode
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.fido.request.AssertionInfo
import jp.co.weltalin.yconnect.sso.fido.request.AssertionInfoResponse
import jp.co.weltalin.yconnect.sso.fido.request.AssertionOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AssertionResultRequest
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import jp.co.weltalin.yconnect.common.livedata.Event
import jp.co.weltalin.yconnect.common.livedata.LiveDataHelper
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.core.util.Logger

class FidoSignViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        /**
         * Used as the log tag in every Logger.error call here.
         */
        private val tag = FidoSignViewModel::class.java.simpleName

        /**
         * raw is compared against the status strings in server responses. CHALLENGE_CREATE_OK is
         * the only success for assertion options, and B_BROWSER_AUTH_OK is the only success for
         * the assertion result. The other two codes get dedicated errors, and any unlisted code
         * becomes SYSTEM_ERROR.
         */
        enum class PassportStatusCode(val raw: String) {
            // FIDOキーID生成 OK
            CHALLENGE_CREATE_OK("P9001"),

            // FIDO認証 OK
            B_BROWSER_AUTH_OK("P9023"),

            // 無効なCookie
            F_INVALID_COOKIE("P1253"),

            // アンチスパムの制限数を超えた場合
            F_ANTISM_OVER_LIMIT("P2000"),
        }
    }

    /**
     * Written only inside this class; observers get it through the read-only signPendingIntent.
     */
    private val mutablePendingIntent: MutableLiveData<Event<Resource<PendingIntent>>> =
        MutableLiveData()
    val signPendingIntent: LiveData<Event<Resource<PendingIntent>>> = mutablePendingIntent

    /**
     * Backs signUri, written only by sign.
     */
    private val mutableUri = MutableLiveData<Event<Resource<Uri>>>()
    val signUri: LiveData<Event<Resource<Uri>>> = mutableUri

    /**
     * Launched in viewModelScope, so the work stops when the ViewModel is cleared. Only the final
     * PendingIntent or an error reaches the observer.
     */
    fun getSignPendingIntent(
        context: Context,
        idTokenHint: String?,
        cookies: String?,
        clientId: String,
        serviceUrl: String?
    ) {
        viewModelScope.launch {
            // Loading is set before any await, so observers see progress while the checks and
            // requests run.
            LiveDataHelper.setLoading(mutablePendingIntent)

            // Fidoに対応している端末かどうか
            val fido2APIClient = FidoClientHelper.getClient(context)
            // The support check comes before the login check. An unsupported device therefore
            // reports NOT_AVAILABLE_ERROR even when idTokenHint or cookies is null.
            val isFidoSupport = fido2APIClient
                .isUserVerifyingPlatformAuthenticatorAvailable()
                .await()
            if (!isFidoSupport) {
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.NOT_AVAILABLE_ERROR)
                )
                return@launch
            }

            // ログインせずに不正に画面に入った場合
            if (idTokenHint == null || cookies == null) {
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.NOT_LOGGED_IN_ERROR)
                )
                return@launch
            }

            // Sessionの取得
            val session = runCatching {
                FidoRepository.fetchSession(
                    idTokenHint = idTokenHint,
                    passportFlowType = PassportFlowType.AUTH,
                    serviceUrl = serviceUrl,
                    cookies = cookies
                )
            }.getOrElse { exception ->
                Logger.error(tag, exception.message)
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.FETCH_SESSION_ERROR)
                )
                return@launch
            }

            // AssertionOptionRequestの作成と実行
            val assertionOptionsRequest = AssertionOptionsRequest(session = session, clientId = clientId)
            val assertionOptionsResponse = runCatching {
                FidoRepository.fetchAssertionOptions(
                    request = assertionOptionsRequest,
                    cookies = cookies
                )
            }.getOrElse {
                Logger.error(tag, it.message)
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.FETCH_ASSERTION_OPTIONS_ERROR)
                )
                return@launch
            }

            // 結果のステータスコードによるエラーハンドリング
            if (assertionOptionsResponse.status != PassportStatusCode.CHALLENGE_CREATE_OK.raw) {
                if (assertionOptionsResponse.status == PassportStatusCode.F_INVALID_COOKIE.raw) {
                    Logger.error(tag, "invalid cookie")
                    LiveDataHelper.setError(
                        mutablePendingIntent,
                        FidoSignException(FidoSignError.INVALID_COOKIE_ERROR)
                    )
                    return@launch
                }

                if (assertionOptionsResponse.status == PassportStatusCode.F_ANTISM_OVER_LIMIT.raw) {
                    Logger.error(tag, "antism over limit")
                    LiveDataHelper.setError(
                        mutablePendingIntent,
                        FidoSignException(FidoSignError.LIMIT_ANTISM_OVER_ERROR)
                    )
                    return@launch
                }

                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.SYSTEM_ERROR)
                )
                return@launch
            }

            // keyIdがないとき
            if (!assertionOptionsResponse.hasKeyId) {
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.NOT_FOUND_KEYID_ERROR)
                )
                return@launch
            }

            // assertionOptionsの変換
            val publicKeyCredentialRequestOptions = runCatching {
                assertionOptionsResponse.options
            }.getOrElse { exception ->
                Logger.error(tag, exception.message)
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.PARSE_ASSERTION_OPTIONS_ERROR)
                )
                return@launch
            }

            // PendingIntentを生成する
            val pendingIntent = runCatching {
                // Uses the same client as the support check. The await runs inside runCatching, so
                // a failed task becomes ISSUE_PENDING_INTENT_ERROR.
                fido2APIClient
                    .getSignPendingIntent(publicKeyCredentialRequestOptions)
                    .await()
            }.getOrElse { exception ->
                Logger.error(tag, exception.message)
                LiveDataHelper.setError(
                    mutablePendingIntent,
                    FidoSignException(FidoSignError.ISSUE_PENDING_INTENT_ERROR)
                )
                return@launch
            }

            // Reached only when every earlier check passed.
            LiveDataHelper.setValue(mutablePendingIntent, pendingIntent)

        }
    }

    /**
     * Checks run in a fixed order: cookies, then resultCode, then data, then response type. A
     * canceled result with null cookies therefore reports NOT_LOGGED_IN_ERROR, not
     * SIGN_RESULT_CANCELED.
     */
    fun sign(clientId: String, cookies: String?, resultCode: Int, data: Intent?) {
        viewModelScope.launch {
            LiveDataHelper.setLoading(mutableUri)

            // Cookieがないとき
            if (cookies == null) {
                LiveDataHelper.setError(
                    mutableUri,
                    FidoSignException(FidoSignError.NOT_LOGGED_IN_ERROR)
                )
                return@launch
            }

            // Only RESULT_CANCELED is rejected by code. Every other resultCode falls through to
            // inspecting data.
            if (resultCode == Activity.RESULT_CANCELED) {
                LiveDataHelper.setError(
                    mutableUri,
                    FidoSignException(FidoSignError.SIGN_RESULT_CANCELED)
                )
                return@launch
            }

            if (data == null) {
                LiveDataHelper.setError(
                    mutableUri,
                    FidoSignException(FidoSignError.SYSTEM_ERROR)
                )
                return@launch
            }

            // The response type chooses the branch: the success path, the error mapping, or
            // SYSTEM_ERROR for an unrecognized payload.
            when (FidoClientHelper.responseType(data)) {
                AuthenticatorResponseType.RESPONSE -> {
                    // handleSuccessResponse reports its own failures as FidoSignException.
                    // runCatching hands any throwable to setError unchanged, so the specific
                    // FidoSignError reaches observers.
                    runCatching {
                        handleSuccessResponse(
                            clientId,
                            cookies,
                            data
                        )
                    }
                        .onSuccess {
                            LiveDataHelper.setValue(mutableUri, it)
                        }
                        .onFailure {
                            LiveDataHelper.setError(mutableUri, it)
                        }
                }

                AuthenticatorResponseType.ERROR -> {
                    // parseErrorIntent returns a FidoSignError and does not throw. A payload that
                    // cannot be parsed becomes SYSTEM_ERROR.
                    val resultError = parseErrorIntent(data)
                    LiveDataHelper.setError(mutableUri, FidoSignException(resultError))
                }

                AuthenticatorResponseType.UNDEFINED -> {
                    LiveDataHelper.setError(
                        mutableUri,
                        FidoSignException(FidoSignError.SYSTEM_ERROR)
                    )
                }
            }
        }
    }

    private fun parseErrorIntent(data: Intent): FidoSignError {
        // A parse that throws or returns null both map to SYSTEM_ERROR.
        val authenticatorErrorResponse = runCatching {
            FidoClientHelper.parseErrorResponse(data)
        }.getOrNull() ?: return FidoSignError.SYSTEM_ERROR

        return when (authenticatorErrorResponse.errorCode) {
            ErrorCode.NOT_ALLOWED_ERR -> {
                // NOT_ALLOWED_ERR covers two cases, and FidoCancelChecker decides between them. A
                // user cancel gives SIGN_CANCEL_ERROR, and anything else gives
                // SIGN_NOT_ALLOWED_ERROR.
                if (FidoCancelChecker.isCancel(authenticatorErrorResponse)) {
                    FidoSignError.SIGN_CANCEL_ERROR
                } else {
                    FidoSignError.SIGN_NOT_ALLOWED_ERROR
                }
            }

            ErrorCode.CONSTRAINT_ERR -> {
                FidoSignError.SIGN_CONSTRAINT_ERROR
            }

            ErrorCode.TIMEOUT_ERR -> {
                FidoSignError.SIGN_TIMEOUT_ERROR
            }

            else -> {
                FidoSignError.SYSTEM_ERROR
            }
        }
    }

    /**
     * Parses the assertion, posts it with clientId and cookies, and turns the server status into a
     * Uri or a thrown FidoSignException. It is suspend because the repository call is awaited
     * inside the caller's coroutine.
     */
    private suspend fun handleSuccessResponse(
        clientId: String,
        cookies: String,
        data: Intent
    ): Uri {
        // A parse that throws or returns null is reported as SYSTEM_ERROR.
        val authenticatorAssertionResponse = runCatching {
            FidoClientHelper.parseAssertion(data)
        }.getOrNull() ?: throw FidoSignException(FidoSignError.SYSTEM_ERROR)

        // The request carries the credential id, clientDataJSON, authenticatorData and signature
        // from the parsed response, plus clientId.
        val assertionResultRequest = AssertionResultRequest(
            assertionInfo = AssertionInfo(
            id = authenticatorAssertionResponse.id,
            response = AssertionInfoResponse(
                authenticatorAssertionResponse.clientDataJSON,
                authenticatorAssertionResponse.authenticatorData,
                authenticatorAssertionResponse.signature
            )
        ), clientId = clientId)

        // getOrNull treats an exception and a null response alike. Neither is logged, and both
        // become REQUEST_ASSERTION_RESULT_ERROR.
        val assertionResultResponse = runCatching {
            FidoRepository.requestAssertionResult(
                request = assertionResultRequest, cookies = cookies
            )
        }.getOrNull()
            ?: throw FidoSignException(FidoSignError.REQUEST_ASSERTION_RESULT_ERROR)

        // Only "P9023" yields a Uri, built from the response url. "P1253" and "P2000" map to the
        // same errors as in the options step, and any other status throws SYSTEM_ERROR.
        return when (assertionResultResponse.status) {
            PassportStatusCode.B_BROWSER_AUTH_OK.raw -> {
                Uri.parse(assertionResultResponse.url)
            }

            PassportStatusCode.F_INVALID_COOKIE.raw -> {
                throw FidoSignException(FidoSignError.INVALID_COOKIE_ERROR)
            }

            PassportStatusCode.F_ANTISM_OVER_LIMIT.raw -> {
                throw FidoSignException(FidoSignError.LIMIT_ANTISM_OVER_ERROR)
            }

            else -> {
                throw FidoSignException(FidoSignError.SYSTEM_ERROR)
            }
        }
    }
}
