package jp.co.weltalin.android.yjtop.domain.repository

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.application.ads.AdRequestExtras
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd

/**
 * Loads one native ad of a Google ad unit through Google Mobile Ads. A unit with no ad answers a
 * [GoogleAd] without one ([GoogleAd.isError]), so a list of units always gets one answer per unit.
 */
class GoogleAdRepository(private val context: Context) {

    @JvmOverloads
    fun fetchAd(adUnitId: String, extras: AdRequestExtras? = null): Single<GoogleAd> = Single.create { emitter ->
        val request = AdRequest.Builder().apply {
            if (extras != null) addNetworkExtrasBundle(extras.adapterClass, extras.extras)
        }.build()
        AdLoader.Builder(context, adUnitId)
            .forNativeAd { emitter.onSuccess(GoogleAd(adUnitId, it)) }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    emitter.onSuccess(GoogleAd(adUnitId, null))
                }
            })
            .build()
            .loadAd(request)
    }

    companion object {
        private val SDK_CLASSES = listOf("com.google.android.gms.ads.MobileAds")

        /** The Google Mobile Ads classes this process can load (the SDK is there when its entry class is). */
        @JvmStatic
        fun loadedClassNames(): Set<String>? =
            SDK_CLASSES.filter { runCatching { Class.forName(it) }.isSuccess }.toSet()
    }
}
