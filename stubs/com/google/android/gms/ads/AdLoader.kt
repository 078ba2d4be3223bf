// Stand-in for Google Mobile Ads (play-services-ads; the SDK and its ad servers are not rebuilt): a
// native ad request for one ad unit. It sends nothing: a request answers the ad a test handed over for
// its unit ([AdLoader.ads]), else "no fill".
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val nativeAdListener: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    fun loadAd(request: AdRequest) {
        val ad = ads[adUnitId]
        if (ad != null && nativeAdListener != null) {
            nativeAdListener.onNativeAdLoaded(ad)
        } else {
            adListener?.onAdFailedToLoad(LoadAdError(ERROR_CODE_NO_FILL, "No fill."))
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var nativeAdListener: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { nativeAdListener = listener }

        fun withAdListener(listener: AdListener) = apply { adListener = listener }

        fun build() = AdLoader(adUnitId, nativeAdListener, adListener)
    }

    companion object {
        const val ERROR_CODE_NO_FILL = 3

        /** The ads a test hands the stand-in, by ad unit. */
        @JvmField
        val ads = mutableMapOf<String, NativeAd>()
    }
}
