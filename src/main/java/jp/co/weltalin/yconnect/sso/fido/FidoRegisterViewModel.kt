/*
 * Runs FIDO registration in two calls that publish to separate LiveData. startRegistration checks
 * the platform authenticator and the login, fetches a passport session and the attestation
 * options, and publishes the FIDO API's PendingIntent for the screen to launch. handleFidoResult
 * takes that launch's result, sends the attestation to the server and publishes the relogin URL.
 * The session is kept between the two calls so that errors from the second one carry it.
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
import jp.co.weltalin.yconnect.common.livedata.Event
import jp.co.weltalin.yconnect.common.livedata.LiveDataHelper
import jp.co.weltalin.yconnect.common.livedata.Resource
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.fido.request.AttestationInfo
import jp.co.weltalin.yconnect.sso.fido.request.AttestationInfoResponse
import jp.co.weltalin.yconnect.sso.fido.request.AttestationOptionsRequest
import jp.co.weltalin.yconnect.sso.fido.request.AttestationResultRequest
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * FIDO registration: a passport session for the logged-in account, the server's attestation
 * options, the device's FIDO API, then the attestation result, whose URL re-logs the account in.
 * Server status codes as in [FidoSignViewModel].
 */
internal class FidoRegisterViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Goes to loading, then holds either the PendingIntent or a FidoRegisterException.
     */
    private val mutablePendingIntent = MutableLiveData<Event<Resource<PendingIntent>>>()
    val pendingIntent: LiveData<Event<Resource<PendingIntent>>> = mutablePendingIntent
    private val mutableReloginUrl = MutableLiveData<Event<Resource<Uri>>>()
    val reloginUrl: LiveData<Event<Resource<Uri>>> = mutableReloginUrl
    /**
     * Set by startRegistration once fetched. If handleFidoResult runs without it, its errors carry
     * a null session.
     */
    private var session: String? = null

    fun startRegistration(context: Context, idTokenHint: String?, cookies: String?, clientId: String, serviceUrl: String?) {
        viewModelScope.launch {
            LiveDataHelper.setLoading(mutablePendingIntent)
            val client = FidoClientHelper.getClient(context)
            // An unavailable authenticator and a failed check both count as NOT_AVAILABLE_ERROR.
            if (!runCatching { client.isUserVerifyingPlatformAuthenticatorAvailable().await() }.getOrDefault(false)) {
                return@launch LiveDataHelper.setError(mutablePendingIntent, FidoRegisterException(FidoRegisterError.NOT_AVAILABLE_ERROR))
            }
            // The session request needs both the ID token hint and the cookies.
            if (idTokenHint == null || cookies == null) {
                return@launch LiveDataHelper.setError(mutablePendingIntent, FidoRegisterException(FidoRegisterError.NOT_LOGGED_IN_ERROR))
            }
            val session = runCatching {
                FidoRepository.fetchSession(idTokenHint, PassportFlowType.REG, serviceUrl, cookies)
            }.getOrElse {
                return@launch LiveDataHelper.setError(mutablePendingIntent, FidoRegisterException(FidoRegisterError.FETCH_SESSION_ERROR))
            }
            this@FidoRegisterViewModel.session = session
            val response = runCatching {
                FidoRepository.fetchAttestationOptions(AttestationOptionsRequest(session, clientId), cookies)
            }.getOrElse {
                return@launch LiveDataHelper.setError(mutablePendingIntent, FidoRegisterException(FidoRegisterError.FETCH_ATTESTATION_OPTIONS_ERROR))
            }
            // Any status other than STATUS_OPTIONS_OK stops here. For example, STATUS_LIMIT_OVER
            // gives LIMIT_OVER_ERROR together with the session.
            statusError(response.status)?.let {
                return@launch LiveDataHelper.setError(mutablePendingIntent, FidoRegisterException(it, session))
            }
            // The FIDO API builds the PendingIntent from the options the server sent.
            runCatching { client.getRegisterPendingIntent(response.options).await() }
                .onSuccess { LiveDataHelper.setValue(mutablePendingIntent, it) }
                .onFailure { LiveDataHelper.setError(mutablePendingIntent, FidoRegisterException(FidoRegisterError.ISSUE_PENDING_INTENT_ERROR)) }
        }
    }

    fun handleFidoResult(clientId: String, cookies: String?, resultCode: Int, data: Intent?) {
        viewModelScope.launch {
            LiveDataHelper.setLoading(mutableReloginUrl)
            // Checks run in order, so the first match wins. For example, null cookies with
            // RESULT_CANCELED gives NOT_LOGGED_IN_ERROR.
            val error = when {
                cookies == null -> FidoRegisterError.NOT_LOGGED_IN_ERROR
                resultCode == Activity.RESULT_CANCELED -> FidoRegisterError.REGISTER_RESULT_CANCELED
                data == null -> FidoRegisterError.SYSTEM_ERROR
                FidoClientHelper.responseType(data) == AuthenticatorResponseType.ERROR -> parseError(data)
                else -> null
            }
            if (error != null) return@launch LiveDataHelper.setError(mutableReloginUrl, FidoRegisterException(error, session))
            // data is non-null here because the null case already set an error. A response that is
            // not an attestation fails as SYSTEM_ERROR, without the session.
            val attestation = FidoClientHelper.parseAttestation(data!!)
                ?: return@launch LiveDataHelper.setError(mutableReloginUrl, FidoRegisterException(FidoRegisterError.SYSTEM_ERROR))
            val request = AttestationResultRequest(
                AttestationInfo(attestation.id, AttestationInfoResponse(attestation.clientDataJSON, attestation.attestationObject)),
                clientId
            )
            // cookies is non-null here because the null case already set an error.
            val response = runCatching { FidoRepository.requestAttestationResult(request, cookies!!) }.getOrElse {
                return@launch LiveDataHelper.setError(mutableReloginUrl, FidoRegisterException(FidoRegisterError.REQUEST_ATTESTATION_RESULT_ERROR))
            }
            val url = response.url
            // Success needs both STATUS_REGISTERED and a URL. Other statuses go through
            // statusError. STATUS_REGISTERED without a URL ends as SYSTEM_ERROR, since statusError
            // has no case for it.
            if (response.status != STATUS_REGISTERED || url == null) {
                return@launch LiveDataHelper.setError(mutableReloginUrl, FidoRegisterException(statusError(response.status) ?: FidoRegisterError.SYSTEM_ERROR, session))
            }
            LiveDataHelper.setValue(mutableReloginUrl, Uri.parse(url))
        }
    }

    /**
     * Returns null only for STATUS_OPTIONS_OK; any unknown status becomes SYSTEM_ERROR.
     */
    private fun statusError(status: String): FidoRegisterError? = when (status) {
        STATUS_OPTIONS_OK -> null
        STATUS_INVALID_COOKIE -> FidoRegisterError.INVALID_COOKIE_ERROR
        STATUS_LIMIT_OVER -> FidoRegisterError.LIMIT_OVER_ERROR
        else -> FidoRegisterError.SYSTEM_ERROR
    }

    /**
     * Maps the FIDO API's error code. NOT_ALLOWED_ERR counts as a cancel only when its message
     * says so; a missing error response is SYSTEM_ERROR.
     */
    private fun parseError(data: Intent): FidoRegisterError {
        val response = FidoClientHelper.parseErrorResponse(data) ?: return FidoRegisterError.SYSTEM_ERROR
        return when (response.errorCode) {
            ErrorCode.NOT_ALLOWED_ERR ->
                if (FidoCancelChecker.isCancel(response)) FidoRegisterError.REGISTER_CANCEL_ERROR else FidoRegisterError.SYSTEM_ERROR
            ErrorCode.INVALID_STATE_ERR -> FidoRegisterError.REGISTER_INVALID_STATE_ERROR
            ErrorCode.TIMEOUT_ERR -> FidoRegisterError.REGISTER_TIMEOUT_ERROR
            else -> FidoRegisterError.SYSTEM_ERROR
        }
    }

    companion object {
        private const val STATUS_OPTIONS_OK = "P9001"
        private const val STATUS_REGISTERED = "P9023"
        private const val STATUS_INVALID_COOKIE = "P1253"
        private const val STATUS_LIMIT_OVER = "P2001"
    }
}
