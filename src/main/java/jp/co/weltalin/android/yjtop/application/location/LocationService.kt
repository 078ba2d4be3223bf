/*
 * Keeps the user's saved list of locations and main region in preferences, and keeps them in step
 * with a location API through a disk cache. There are two cache slots: a shared one, and one per
 * logged-in account whose key includes the account id. getLocations and getAuthLocations return
 * cached data only when its list matches the stored list, and otherwise fetch from the API.
 * syncLocationPreference picks one of the two by login status and writes the result back through
 * applyLocations. updateLocations deletes the account's cache entry before sending, so the next
 * authenticated read fetches again.
 */
package jp.co.weltalin.android.yjtop.application.location

import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.application.cache.CachePolicy
import jp.co.weltalin.android.yjtop.application.cache.CacheTransformer
import jp.co.weltalin.android.yjtop.domain.auth.LoginService
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache
import jp.co.weltalin.android.yjtop.domain.cache.DiskCache2
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.repository.ApiRepository
import jp.co.weltalin.android.yjtop.domain.repository.preference2.LocationPreference
import jp.co.weltalin.android.yjtop.network.api.consts.UpdateLocationsBody
import io.reactivex.Completable
import io.reactivex.Single

class LocationService(domainRegistry: DomainRegistry) {

    companion object {
        private const val DEFAULT_REGION_CODE = "13101"
    }

    private val preference: LocationPreference = domainRegistry.preferenceRepositories.location()
    private val apiRepository: ApiRepository = domainRegistry.apiRepository
    private val diskCache: DiskCache = domainRegistry.diskCache
    private val loginService: LoginService = domainRegistry.loginService

    val prefectureCode2: String
        get() = preference.getMainRegion().prefectureCode

    /**
     * Unlinked codes other than the main region, deduplicated, so the main code never appears here
     * even if it is also an unlinked entry.
     */
    val otherRegionCodes: List<String>
        get() = locationList.filter { !it.linkFlag }.filter { it.jis != this.jis }.map { it.jis }.distinct()

    val jisCodes: List<String>
        get() = locationList.filter { !it.linkFlag }.map { it.jis }

    /**
     * Keeps one entry per code in first-seen order, and a linked entry replaces an earlier
     * unlinked one with the same code. For example, [X unlinked, X linked, Y] becomes [X linked,
     * Y]. Because locationList already puts linked entries first, a later unlinked duplicate never
     * overwrites a linked one.
     */
    val separatedLocations: List<Locations.Location>
        get() {
            val result = mutableListOf<Locations.Location>()
            locationList.forEach { location ->
                val index = result.indexOfFirst { it.jis == location.jis }
                if (index == -1) {
                    result.add(location)
                } else if (location.linkFlag) {
                    result[index] = location
                }
            }
            return result
        }

    /**
     * Puts linked entries first, and keeps each group in its original relative order.
     */
    private fun sortLinkedFirst(locationList: List<Locations.Location>): List<Locations.Location> {
        return locationList.filter { it.linkFlag } + locationList.filter { !it.linkFlag }
    }

    /**
     * Deletes the account-scoped cache entry, and turns a failed removal into false so callers go
     * on.
     */
    private val loginCacheFlag: Single<Boolean>
        get() = diskCache.remove(authCacheKey)
                .onErrorReturnItem(false)

    private val cacheKey: String
        get() = CachePolicy.LOCATIONS.key()

    private val authCacheKey: String
        get() = CachePolicy.LOCATIONS.key("_auth" + loginService.getYid2())

    /**
     * 地域リストを保存し、リストとメイン地域がともに変わった場合に true を返す
     */
    fun applyLocations(locations: Locations): Boolean {
        // When the response is not registered, an empty list is saved, which clears the stored
        // locations.
        val list = if (locations.isRegistered) {
            sortLinkedFirst(locations.locationList)
        } else {
            listOf()
        }

        // An unchanged list stops here, so the main region is never updated on its own.
        if (list == preference.getLocationList()) {
            return false
        }

        preference.saveLocations(list)

        return if (locations.mainRegionCode != preference.getMainRegion()) {
            preference.setAreaName(locations.mainAreaName)
            preference.setRegionCode(locations.mainRegionCode)
            true
        } else {
            false
        }
    }

    val jis: String
        get() = preference.getMainRegion().code

    /**
     * Gives null instead of an empty code, so the API request can leave out the region.
     */
    val jisOrNull: String?
        get() = preference.getMainRegion().code.ifEmpty { null }

    val areaName: String
        get() {
            return preference.getAreaName()
        }

    val locationAreaNames: String
        get() {
            val locations = sortLinkedFirst(preference.getLocationList())
            val sb = StringBuilder()
            // Names are joined once per distinct code, and a trailing marker is added if
            // duplicates were dropped. For example, [X, X, Y] gives "X、Y、他".
            sb.append(locations.distinctBy { it.jis }.joinToString("、") { it.areaName })
            if (locations.distinctBy { it.jis }.size < locations.size) {
                sb.append("、他")
            }
            return sb.toString()
        }

    /**
     * Falls back to a fixed default code when no main region is stored.
     */
    val regionCode: String
        get() = preference.getMainRegion().code.ifEmpty { DEFAULT_REGION_CODE }

    val locationList: List<Locations.Location>
        get() = sortLinkedFirst(preference.getLocationList())

    /**
     * A read error counts as an empty entry. Cached data is used only if its list, taken as empty
     * when unregistered, equals the stored list ordered linked-first; any mismatch fetches again.
     */
    fun getLocations(): Single<Locations> {
        return diskCache.get<Locations>(cacheKey)
                .onErrorReturnItem(DiskCache2.CacheEntry.empty())
                .flatMap { cacheEntry ->
                    when {
                        cacheEntry.isExpired || cacheEntry.isEmpty -> defaultLocations()
                        cacheEntry.value?.let { extractLocationList(it) } == locationList -> Single.just(cacheEntry.value)
                        else -> defaultLocations()
                    }
                }
    }

    fun getAuthLocations(): Single<Locations> {
        return diskCache.get<Locations>(authCacheKey)
                .onErrorReturnItem(DiskCache2.CacheEntry.empty())
                .flatMap { cacheEntry ->
                    when {
                        cacheEntry.isExpired || cacheEntry.isEmpty -> authLocations()
                        cacheEntry.value?.let { extractLocationList(it) } == locationList -> Single.just(cacheEntry.value)
                        else -> authLocations()
                    }
                }
    }

    /**
     * Both fetchers call the same endpoint and differ only in the cache key the response is
     * written under.
     */
    private fun defaultLocations(): Single<Locations> {
        return apiRepository.getLocations(jisOrNull)
                .compose(CacheTransformer(diskCache, cacheKey, CachePolicy.LOCATIONS))
    }

    private fun authLocations(): Single<Locations> {
        return apiRepository.getLocations(jisOrNull)
                .compose(CacheTransformer(diskCache, authCacheKey, CachePolicy.LOCATIONS))
    }

    private fun extractLocationList(locations: Locations): List<Locations.Location> {
        return if (locations.isRegistered) locations.locationList else listOf()
    }

    /**
     * Completes once the locations are applied; the changed flag from applyLocations is thrown
     * away.
     */
    fun syncLocationPreference(): Completable {
        return loginService.getLoginStatusSingle()
                .flatMap { isLogin ->
                    if (isLogin) {
                        getAuthLocations()
                    } else {
                        getLocations()
                    }
                }
                .doOnSuccess { locations ->
                    applyLocations(locations)
                }
                .ignoreElement()
    }

    fun updateLocations(locationList: List<Locations.Location>): Single<Locations> {
        val body = UpdateLocationsBody(sortLinkedFirst(locationList).map {
            UpdateLocationsBody.Location(it.jis, it.linkFlag, it.landmarkName)
        })
        // The cache removal finishes before the update request is subscribed; its outcome does not
        // stop the update.
        return loginCacheFlag.ignoreElement().andThen(apiRepository.updateLocations(body))
    }

    fun clearCache() {
        // Removes the shared key first and then the account key; each failure becomes false, and
        // the result is not observed.
        Single.concat(
                diskCache.remove(cacheKey).onErrorReturnItem(false),
                diskCache.remove(authCacheKey).onErrorReturnItem(false)
        )
                .subscribe()
    }
}
