/*
 * Builds a VMAP request URL from advertising, device and content parameters, fetches it through
 * AdHttpClient and parses it into an AdSet, and may then send a RecTpp beacon. One shared instance
 * is created by init and read through instance, which throws until init has run.
 */
package jp.co.weltalin.gyao.foundation.ad

import io.reactivex.Single
import io.reactivex.rxjava3.subjects.PublishSubject
import jp.co.weltalin.gyao.foundation.player.model.Content
import jp.co.weltalin.gyao.foundation.player.model.Device
import jp.co.weltalin.gyao.foundation.value.AdSet
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient

class VmapClient(private val httpClient: OkHttpClient, private val serviceDomain: String, private val appUuid: String) {

    /**
     * Collects fetch and parse errors, which never reach the returned Single; it emits an empty
     * AdSet instead.
     */
    private val errorSubject = PublishSubject.create<Exception>()

    fun getAdSet(
        vmapUrl: String,
        siteId: String,
        forcePlayback: Boolean,
        advertisingInfo: AdvertisingInfoClient.Info,
        device: Device,
        videoId: String,
        adOption: String?,
        demographic: Content.InStreamAd.CatchupVmap.Demographic?,
        recTppInfo: Content.InStreamAd.CatchupVmap.RecTppInfo?,
        pfId: String
    ): Single<AdSet> {
        val adUrlMacros = AdUrl.createParameters(
            videoId = videoId,
            deviceId = advertisingInfo.deviceId,
            limitAdTracking = advertisingInfo.limitAdTracking,
            device = device,
            appUuid = appUuid,
            siteId = siteId,
            serviceDomain = serviceDomain,
            videoOption = adOption,
            demographic = demographic,
            pfId = pfId
        )

        // Macros are substituted first, then the URL is cleaned up and completed. The same macro
        // map also goes to VmapParser.
        val requestUrl = AdUrl.completeUrl(AdUrl.cleanUpUrl(AdUrl.replaceMacros(vmapUrl, adUrlMacros)))

        return AdHttpClient<AdSet>(httpClient)
            .fetch(
                requestUrl, AdSet(emptyList()),
                { VmapParser.parse(it, forcePlayback, adUrlMacros) },
                { errorSubject.onNext(it) }
            )
            .doOnSuccess {
                // The RecTpp beacon is only sent when ad tracking is not limited.
                if (!advertisingInfo.limitAdTracking)
                    // Because fetch emits the fallback on failure, this runs even when the VMAP
                    // request failed. Nothing is sent when buildUrl returns null.
                    RecTppBeacon(recTppInfo).buildUrl()?.let { BeaconSender.instance.send(it) }
            }
    }

    companion object {
        private var INSTANCE: VmapClient? = null

        @JvmStatic
        fun init(serviceDomain: String, appUuid: String) {
            // Calling init again replaces the instance, each time with a new default OkHttpClient.
            INSTANCE = VmapClient(OkHttpClient.Builder().build(), serviceDomain, appUuid)
        }

        val instance: VmapClient get() = INSTANCE ?: throw IllegalStateException("call init() before getInstance()")
    }
}
