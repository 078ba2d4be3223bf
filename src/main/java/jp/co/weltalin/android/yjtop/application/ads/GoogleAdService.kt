package jp.co.weltalin.android.yjtop.application.ads

import adrequest.AdRequestExtras
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.repository.GoogleAdRepository
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLoggerEvent
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import rxcache.CacheFallback
import rxcache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Single
import servicelog.ServiceHolder

class GoogleAdService(
    private val googleAdUnitIdService: GoogleAdUnitIdService,
    private val googleAdRepository: GoogleAdRepository,
    private val cache: DiskCache,
    private val screenSizeService: ScreenSizeService
) {

    constructor(googleAdUnitIdService: GoogleAdUnitIdService,
                googleAdRepository: GoogleAdRepository) : this(
            googleAdUnitIdService,
            googleAdRepository,
            DomainRegistry.getInstance().getMemoryCache(),
            DomainRegistry.getInstance().getScreenSizeService()
        )

    private fun fetchGoogleAd(cacheKey: String, adUnitId: String?, extras: AdRequestExtras): Single<Response<GoogleAd>> =
        if (screenSizeService.isTablet() || adUnitId.isNullOrEmpty()) {
            Single.just(Response.empty<GoogleAd>())
        } else {
            cache.get(cacheKey)
                .compose<Response<GoogleAd>>(CacheFallback(Single.defer { fetchFromNetwork(cacheKey, adUnitId, extras) }))
                .map { Response(it.body()) }
        }

    private fun fetchFromNetwork(cacheKey: String, adUnitId: String?, extras: AdRequestExtras): Single<Response<GoogleAd>> =
        googleAdRepository.fetchAd(adUnitId, extras)
            .compose<Response<GoogleAd>>(CacheTransformer(cache, cacheKey, CachePolicy.GOOGLE_AD))
            .doOnSubscribe { reportSdkStatus() }

    private fun fetchGoogleAdList(cacheKey: String): Single<Response<ArrayList<GoogleAd>>> {
        val adUnitIdMap = googleAdUnitIdService.adUnitIdMap()
        if (adUnitIdMap.isEmpty()) {
            // With no unit ids this returns an empty list and caches nothing.
            return Single.just(Response(arrayListOf()))
        }

        // zip emits only after every per-unit fetch succeeds, in map order, before the sort by
        // position.
        return Single.zip(adUnitIdMap.map { googleAdRepository.fetchAd(it.key) }) { objects ->
            ArrayList(objects
                    .map { it as GoogleAd }
                    .map {
                        // getValue throws if an ad's adUnitId is not a key of adUnitIdMap.
                        it.apply { position = adUnitIdMap.getValue(it.adUnitId) }
                    }
                    .sortedWith(Comparator { a, b ->
                        compareValues(a.position, b.position)
                    }))
        }
                // drop failed ads and move the following ones up
                .map { list ->
                    var errorCount = 0
                    val errorAdRemovedList = ArrayList<GoogleAd>()
                    list.forEach { googleAd ->
                        if (googleAd.isError()) {
                            errorCount++
                        } else {
                            // Shifts each surviving ad up by the number of failed ads sorted
                            // before it, so positions stay contiguous. For example, positions 0, 1
                            // and 2 with the ad at 1 failing leave positions 0 and 1.
                            googleAd.position -= errorCount
                            errorAdRemovedList.add(googleAd)
                        }
                    }
                    errorAdRemovedList
                }
                // cache only when every ad unit returned an ad
                .flatMap {
                    // The list is cached only when no ad was dropped. A partial list is returned
                    // uncached, so the next call fetches again.
                    if (it.size == adUnitIdMap.size) {
                        Single.just(it)
                                .compose<Response<ArrayList<GoogleAd>>>(CacheTransformer(cache, cacheKey, CachePolicy.GOOGLE_AD))
                    } else {
                        Single.just(Response(it))
                    }
                }
                .doOnSubscribe { reportSdkStatus() }
    }

    private fun reportSdkStatus() {
        ServiceHolder.log(
            ServiceLoggerEvent.Builder.sdkStatus(
                (GoogleAdRepository.loadedClassNames() ?: emptySet()).contains("com.google.android.gms.ads.MobileAds")
            )
        )
    }

    fun clearCachedAd(cacheKey: String) {
        cache.delete(cacheKey).C()
    }

    // mem -> google back fill
    fun getGoogleAd(cacheKey: String, extras: AdRequestExtras): Single<Response<GoogleAd>> {
        return fetchGoogleAd(cacheKey, googleAdUnitIdService.adUnitId(), extras)
    }

    // mem -> google back fill
    fun getAlternateGoogleAd(cacheKey: String, extras: AdRequestExtras): Single<Response<GoogleAd>> {
        return fetchGoogleAd(cacheKey, googleAdUnitIdService.alternateAdUnitId(), extras)
    }

    // mem -> google back fill
    fun getGoogleAdList(cacheKey: String): Single<Response<List<GoogleAd>>> {
        if (screenSizeService.isTablet()) {
            return Single.just(Response(emptyList()))
        }

        return cache.get(cacheKey)
                .compose<Response<ArrayList<GoogleAd>>>(CacheFallback(Single.defer { fetchGoogleAdList(cacheKey) }))
                .map { Response(it.body()?.toList()) }
    }
}
