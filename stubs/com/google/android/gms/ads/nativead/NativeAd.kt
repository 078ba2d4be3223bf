// Stand-in for Google Mobile Ads (play-services-ads; not rebuilt): a loaded native ad and the extras
// its mediation adapter or custom event put into it.
package com.google.android.gms.ads.nativead

import android.os.Bundle

abstract class NativeAd {
    abstract fun getExtras(): Bundle

    abstract fun destroy()

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}
