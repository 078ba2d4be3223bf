/*
 * Serves the public pickups from the API for the device's size, and keeps the first successful
 * answer in memory until it is cleared.
 */
package jp.co.weltalin.android.yjtop.application.toollist

import io.reactivex.Single
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.PublicContents

/** The public pickups (the tool list's news), read once until [clearCache]. */
class PublicPickupsService(private val registry: DomainRegistry) {

    /**
     * Set only on success, so after a failure it stays null and the next call asks the API again.
     */
    private var cached: PublicContents? = null

    fun getPublicContents(): Single<PublicContents> = cached?.let { Single.just(it) }
        ?: registry.apiRepository.getPickupContents(registry.screenSizeService.isTablet()).doOnSuccess { cached = it }

    fun clearCache() {
        cached = null
    }
}
