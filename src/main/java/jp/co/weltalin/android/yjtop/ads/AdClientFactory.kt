package jp.co.weltalin.android.yjtop.ads

import android.content.Context
import jp.co.weltalin.android.ads.YJNativeAdClient
import jp.co.weltalin.android.ads.addata.AdErrorInfo
import jp.co.weltalin.android.ads.listener.NativeAdClientListener

/** Makes the ad SDK's client for one ad unit. */
fun interface AdClientFactory {
    fun create(context: Context, adUnitId: String): YJNativeAdClient
}

class DefaultAdClientFactory : AdClientFactory {
    override fun create(context: Context, adUnitId: String): YJNativeAdClient = YJNativeAdClient(context, adUnitId)
}

/** A new client's listener until the repository sets its own: a failure is only logged. */
object AdClientListener : NativeAdClientListener {
    override fun onLoaded() {}

    override fun onFailed(info: AdErrorInfo) {
        android.util.Log.w("AdRetriever", "ad request failed: ${info.code}/${info.message}")
    }
}
