package jp.co.weltalin.yconnect.sso.browsersync

import jp.co.weltalin.yconnect.sso.SSOLoginTypeDetail
import jp.co.weltalin.yconnect.sso.WebLoginActivity
import jp.co.weltalin.yconnect.sso.WebLoginHelper

/** Takes over the browser's login; the browser's URI scheme goes with the request. */
class BrowserSyncActivity : WebLoginActivity() {
    override val prompt = "none"
    override fun getLoginTypeDetail() = SSOLoginTypeDetail.BROWSER_SYNC
    override fun addParameters(helper: WebLoginHelper) {
        intent.getStringExtra("browsersync_urischeme")?.let { helper.extraParameters["browser_scheme"] = it }
    }
}
