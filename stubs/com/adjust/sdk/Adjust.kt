// Stand-in for the Adjust SDK v4 (com.adjust.sdk:adjust-android, not served by any registry): keeps the
// configuration, tracked events, push token and enabled state of this process in memory and sends nothing.
package com.adjust.sdk

import android.content.Context
import android.net.Uri

object Adjust {

    @JvmStatic
    var config: AdjustConfig? = null
        private set

    @JvmStatic
    val trackedEvents: MutableList<AdjustEvent> = mutableListOf()

    @JvmStatic
    var pushToken: String? = null
        private set

    @JvmStatic
    val openedUrls: MutableList<Uri> = mutableListOf()

    private var enabled = true

    @JvmStatic
    fun onCreate(config: AdjustConfig) {
        this.config = config
    }

    @JvmStatic
    fun onResume() = Unit

    @JvmStatic
    fun onPause() = Unit

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        if (enabled) trackedEvents += event
    }

    @JvmStatic
    fun appWillOpenUrl(url: Uri, context: Context) {
        openedUrls += url
    }

    @JvmStatic
    fun setPushToken(token: String, context: Context) {
        pushToken = token
    }

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** The device's Adjust id; none before the SDK is started. */
    @JvmStatic
    fun getAdid(): String? = config?.let { "adid-" + it.appToken }
}

class AdjustEvent(val eventToken: String)

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {

    var onDeeplinkResponseListener: OnDeeplinkResponseListener? = null
        private set

    fun setOnDeeplinkResponseListener(listener: OnDeeplinkResponseListener?) {
        onDeeplinkResponseListener = listener
    }

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}

/** Called with a deferred deep link; returning true lets the SDK open it. */
fun interface OnDeeplinkResponseListener {
    fun launchReceivedDeeplink(deeplink: Uri): Boolean
}
