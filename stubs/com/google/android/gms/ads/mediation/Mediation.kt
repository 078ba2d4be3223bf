// Stand-in for Google Mobile Ads' mediation API (play-services-ads; not rebuilt): the base of a custom
// event that loads native ads from another ad source, and what the SDK hands it. The stand-in SDK runs
// no mediation (its AdLoader answers only the ads a test hands over), so nothing here calls an adapter.
package com.google.android.gms.ads.mediation

import android.content.Context
import android.os.Bundle
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.VersionInfo

abstract class Adapter {
    abstract fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback, mediationConfigurations: List<MediationConfiguration>)

    abstract fun getVersionInfo(): VersionInfo

    abstract fun getSDKVersionInfo(): VersionInfo

    open fun loadNativeAd(mediationNativeAdConfiguration: MediationNativeAdConfiguration, callback: MediationAdLoadCallback<UnifiedNativeAdMapper, Any>) {}
}

fun interface InitializationCompleteCallback {
    fun onInitializationSucceeded()
}

class MediationConfiguration(val serverParameters: Bundle)

/** The request as the SDK hands it to a custom event: its context, the ad unit's server parameters and the app's extras. */
class MediationNativeAdConfiguration(val context: Context, val serverParameters: Bundle, val mediationExtras: Bundle)

interface MediationAdLoadCallback<A, C> {
    fun onSuccess(ad: A): C?

    fun onFailure(error: AdError)
}

/** A custom event's ad as the SDK shows it; [extras] reach the app's native ad. */
open class UnifiedNativeAdMapper {
    var extras: Bundle = Bundle()
}
