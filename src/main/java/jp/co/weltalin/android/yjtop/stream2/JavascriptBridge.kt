package jp.co.weltalin.android.yjtop.stream2

import android.webkit.JavascriptInterface

/** The object a feed's web page (news, coupons) calls as `yjtopAndroid`. */
class JavascriptBridge(private val config: JsBridgeConfig) {

    @JavascriptInterface
    fun getAppVersion(): String = config.versionName

    @JavascriptInterface
    fun getAppId(): String = config.appId
}
