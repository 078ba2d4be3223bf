// Stand-in for Google Mobile Ads (play-services-ads; not rebuilt): told when an ad request fails.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** Why a request brought no ad (code 3: no fill). */
class LoadAdError(val code: Int, val message: String)
