package jp.co.weltalin.android.ads.listener

import jp.co.weltalin.android.ads.addata.AdErrorInfo

/** The ad slot's side of [jp.co.weltalin.android.ads.YJNativeAdClient]: ads loaded, or none. */
interface NativeAdClientListener {
    fun onLoaded()
    fun onFailed(info: AdErrorInfo)
}
