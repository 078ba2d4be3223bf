/*
 * Builds the query parameters of one authorization request from YJLoginManager's settings and the
 * caller's options. StateUtil.generate runs first, so the state and nonce read next belong to this
 * request. WebLoginHelper later checks the redirect against StateUtil.getState. A second create
 * before that redirect replaces the state the first request will be matched against.
 */
package jp.co.weltalin.yconnect.sso.api.authorization

import jp.co.weltalin.yconnect.YJLoginManager
import jp.co.weltalin.yconnect.core.http.HttpParameters
import jp.co.weltalin.yconnect.data.util.StateUtil
import jp.co.weltalin.yconnect.sso.AmrValues
import jp.co.weltalin.yconnect.sso.PassportFlowType
import jp.co.weltalin.yconnect.sso.ResponseMode
import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail

/** Parameters of one authorization request; each request gets a new state and nonce. */
object AuthParameters {
    @JvmStatic
    fun create(
        prompt: String,
        loginType: SSOLoginTypeDetail,
        serviceUrl: String?,
        idTokenHint: String?,
        amr: AmrValues?,
        responseMode: ResponseMode?,
        passportFlowType: PassportFlowType?
    ): HttpParameters {
        val manager = YJLoginManager.getInstance()
        StateUtil.generate()
        return HttpParameters().apply {
            put("response_type", "code id_token")
            put("client_id", manager.clientId.orEmpty())
            put("redirect_uri", manager.customUriScheme.orEmpty())
            // Falls back to openid when the manager has no scope set.
            put("scope", manager.scope ?: "openid")
            put("state", StateUtil.getState())
            put("nonce", StateUtil.getNonce())
            put("display", "touch")
            put("login_type", loginType.value)
            // An empty prompt, as in OneTapLoginViewActivity, leaves the prompt key out. Each null
            // optional value below is likewise left out.
            if (prompt.isNotEmpty()) put("prompt", prompt)
            serviceUrl?.let { put("service_url", it) }
            idTokenHint?.let { put("id_token_hint", it) }
            amr?.let { put("amr_values", it.value) }
            responseMode?.let { put("response_mode", it.value) }
            passportFlowType?.let { put("passport_flow", it.value) }
        }
    }
}
