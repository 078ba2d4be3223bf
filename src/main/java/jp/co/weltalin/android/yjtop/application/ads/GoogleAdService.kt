/*
 * Supplies Google ads as RxJava Singles, reading the injected cache first and falling back to the
 * ad repository when it misses. Single-ad calls take one ad unit id from GoogleAdUnitIdService.
 * List calls fetch every unit in its id map, order the ads by mapped position and drop failed
 * ones. Tablets and missing ids get empty responses, and each network fetch logs whether the
 * MobileAds class is loaded.
 */
package jp.co.weltalin.android.yjtop.application.ads

import jp.co.weltalin.android.yjtop.application.cache.CacheFallback
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.GoogleAd
import jp.co.weltalin.android.yjtop.domain.model.Response
import jp.co.weltalin.android.yjtop.domain.repository.GoogleAdRepository
import jp.co.weltalin.android.yjtop.servicelogger.event.ServiceLoggerEvent
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.screen.ScreenSizeService
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2

class GoogleAdService(
    private val googleAdUnitIdService: GoogleAdUnitIdService,
    private val googleAdRepository: GoogleAdRepository,
    private val cache: DiskCache2,
    private val screenSizeService: ScreenSizeService
) {

    /**
     * Pulls both the cache and the screen size service from the DomainRegistry singleton, passing
     * its memoryCache as the DiskCache2.
     */
    constructor(googleAdUnitIdService: GoogleAdUnitIdService,
                googleAdRepository: GoogleAdRepository) : this(
            googleAdUnitIdService,
            googleAdRepository,
            DomainRegistry.getInstance().memoryCache,
            DomainRegistry.getInstance().screenSizeService
        )

    private fun fetchGoogleAd(cacheKey: String, adUnitId: String?, extras: AdRequestExtras): Single<Response<GoogleAd>> =
        if (screenSizeService.isTablet() || adUnitId.isNullOrEmpty()) {
            Single.just(Response.empty<GoogleAd>())
        } else {
            // defer builds the network Single only at subscription time, not when fetchGoogleAd is
            // called.
            cache.get<GoogleAd>(cacheKey)
                .compose(CacheFallback(Single.defer { fetchFromNetwork(cacheKey, adUnitId, extras) }))
                .map { Response(it) }
        }

    private fun fetchFromNetwork(cacheKey: String, adUnitId: String, extras: AdRequestExtras): Single<GoogleAd> =
        googleAdRepository.fetchAd(adUnitId, extras)
            .compose(CacheTransformer(cache, cacheKey, CachePolicy.GOOGLE_AD))
            .doOnSubscribe { reportSdkStatus() }

    private fun fetchGoogleAdList(cacheKey: String): Single<ArrayList<GoogleAd>> {
        val adUnitIdMap = googleAdUnitIdService.adUnitIdMap()
        if (adUnitIdMap.isEmpty()) {
            return Single.just(arrayListOf())
        }

        // zip emits only once every per-unit fetch succeeds; the ids come from the map keys and
        // carry no request extras.
        return Single.zip(adUnitIdMap.map { googleAdRepository.fetchAd(it.key) }) { objects ->
            ArrayList(objects
                    .map { it as GoogleAd }
                    .map {
                        // The ad's own adUnitId looks up its position; getValue throws if that id
                        // is not a key in the map.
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
                    // Each kept ad moves up by the number of failed ads before it, e.g. positions
                    // 0, 1, 2 with 1 failing leave positions 0 and 1.
                    list.forEach { googleAd ->
                        if (googleAd.isError()) {
                            errorCount++
                        } else {
                            googleAd.position -= errorCount
                            errorAdRemovedList.add(googleAd)
                        }
                    }
                    errorAdRemovedList
                }
                // cache only when every ad unit returned an ad
                .flatMap {
                    // Sizes match only when no ad was dropped as an error.
                    if (it.size == adUnitIdMap.size) {
                        Single.just(it)
                                .compose(CacheTransformer(cache, cacheKey, CachePolicy.GOOGLE_AD))
                    } else {
                        Single.just(it)
                    }
                }
                .doOnSubscribe { reportSdkStatus() }
    }

    private fun reportSdkStatus() {
        ServiceLogger2.log(
            ServiceLoggerEvent.sdkStatus(
                (GoogleAdRepository.loadedClassNames() ?: emptySet()).contains("com.google.android.gms.ads.MobileAds")
            )
        )
    }

    fun clearCachedAd(cacheKey: String) {
        // subscribe starts the removal without waiting for it or handling its result.
        cache.remove(cacheKey).subscribe()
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
        // Unlike the single-ad path, tablets get a response wrapping an empty list rather than
        // Response.empty.
        if (screenSizeService.isTablet()) {
            return Single.just(Response(emptyList()))
        }

        return cache.get<ArrayList<GoogleAd>>(cacheKey)
                .compose(CacheFallback(Single.defer { fetchGoogleAdList(cacheKey) }))
                .map { Response<List<GoogleAd>>(it.toList()) }
    }
}
