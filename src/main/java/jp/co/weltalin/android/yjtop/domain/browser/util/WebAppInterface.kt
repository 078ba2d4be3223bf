/*
 * Exposes browser parameters to page JavaScript through methods marked for the WebView bridge.
 * getAppShellInitialData gathers app, device, video autoplay, experiment and super app details
 * from the held BrowserParams into an AppShellData, then returns it as a JSON string. Both
 * getAppShellData overloads return null here, and the fragment overload is open so subclasses can
 * override it.
 */
package jp.co.weltalin.android.yjtop.domain.browser.util

import android.webkit.JavascriptInterface
import browser.BrowserParams
import jp.co.weltalin.android.yjtop.domain.model.VideoAutoPlayMode
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import jp.co.weltalin.android.yjnotification.breakpointpush.util.NetworkUtils

open class WebAppInterface(
    private val params: BrowserParams,
) {

    fun getParams(): BrowserParams = params

    /**
     * encodeDefaults keeps properties that still hold their default values in the JSON, so they
     * are not dropped from the output.
     */
    private val json = Json { encodeDefaults = true }

    /**
     * In WIFI mode the answer depends on the current connection, so it can change from one call to
     * the next.
     */
    private fun isVideoAutoPlayEnabled(): Boolean {
        return when (params.settings().videoAutoPlayMode()) {
            VideoAutoPlayMode.ON -> true
            VideoAutoPlayMode.WIFI -> NetworkUtils.isWifiConnected(params.context())
            VideoAutoPlayMode.OFF -> false
        }
    }

    @JavascriptInterface
    fun getAppShellData(): String? {
        // do nothing
        return null
    }

    @JavascriptInterface
    open fun getAppShellData(fragmentId: String): String? {
        // do nothing
        return null
    }

    @JavascriptInterface
    fun getAppShellInitialData(): String {
        // The platform field is "tablet" when params.isTablet() is true and "smartphone"
        // otherwise.
        val data = AppShellData(
            appInfo = AppShellData.AppInfo(
                "app",
                "android",
                params.let { if (it.isTablet()) "tablet" else "smartphone" },
                params.appVersion(),
                params.userAgent()
            ),
            deviceInfo = AppShellData.DeviceInfo.create(
                params.appVersion(),
                params.userAgent(),
                params.isPremiumMember(),
                params.yconnectId(),
                params.yAppId()
            ),
            videoAutoPlayInfo = AppShellData.VideoAutoPlayInfo(isVideoAutoPlayEnabled()),
            experimentInfo = AppShellData.ExperimentInfo.fromBuckets(
                params.experimentService().buckets()
            ),
            superApp = params.superApp()
        )
        return json.encodeToString<AppShellData>(data)
    }
}
