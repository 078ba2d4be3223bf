/*
 * Runs a web login without a prompt screen for a login handed over from another app, adding that
 * app's extras to the request.
 */
package jp.co.weltalin.yconnect.sso.deeplink

import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.WebLoginActivity
import jp.co.weltalin.yconnect.sso.WebLoginHelper

/** Login handed over from another app: its dlToken and snonce go with the request. */
class DeepLinkLoginActivity : WebLoginActivity() {
    override val prompt = "none"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.DEEP_LINK_LOGIN
    override fun addParameters(helper: WebLoginHelper) {
        intent.getStringExtra("dlToken")?.let { helper.extraParameters["dl_token"] = it }
        intent.getStringExtra("snonce")?.let { helper.extraParameters["snonce"] = it }
        // Absent extras add no key. force is sent as 1 only when isForce is true.
        if (intent.getBooleanExtra("isForce", false)) helper.extraParameters["force"] = "1"
    }
}
