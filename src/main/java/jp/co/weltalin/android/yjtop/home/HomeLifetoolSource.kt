/*
 * Answers the home tool strip's four reads by handing each one to a domain service built on the
 * app's DomainRegistry and returning that service's Single unchanged. The notice and location
 * services are made on first use and reused by every later call. The one location service feeds
 * both the stored notice items, through its jis, and the area list. The carrier service is made
 * anew on each call, so it sees the network operator name of that moment.
 */
package jp.co.weltalin.android.yjtop.home

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import io.reactivex.Single
import jp.co.weltalin.android.yjtop.AppSchedulers
import jp.co.weltalin.android.yjtop.application.homenotice.HomeNoticeService
import jp.co.weltalin.android.yjtop.application.location.LocationService
import jp.co.weltalin.android.yjtop.application.ymobile.YmobileService
import jp.co.weltalin.android.yjtop.common.location.LocationActivationActivity
import jp.co.weltalin.android.yjtop.domain.DomainRegistry
import jp.co.weltalin.android.yjtop.domain.model.HomeNotice
import jp.co.weltalin.android.yjtop.domain.model.Locations
import jp.co.weltalin.android.yjtop.domain.model.Ymobile
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Home's answers to its tool strip ([LifetoolListener]): the served notices, the shared module's notices of the
 * area, the carrier and the user's areas, each from its service.
 */
class HomeLifetoolSource : LifetoolListener, KoinComponent {

    /**
     * Looked up from DomainRegistry.getInstance() on every access rather than held.
     */
    private val registry get() = DomainRegistry.getInstance()
    private val homeNoticeService by lazy { HomeNoticeService(registry, scheduler = AppSchedulers.io(), homeNoticeRepository = get()) }
    private val locationService by lazy { LocationService(registry) }

    override fun getHomeNotice(): Single<HomeNotice> = homeNoticeService.getHomeNotice(LocationActivationActivity.hasLocationPermission(registry.appContext))

    override fun getStoredHomeNoticeItems(): Single<List<HomeNotice.Item>> = homeNoticeService.getHomeNoticeBFFStream(locationService.jis)

    override fun getYmobile(): Single<Ymobile> {
        val telephony = registry.appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        // A missing TelephonyManager gives an empty operator name, never null, and the device
        // model goes along with it.
        return YmobileService(registry, telephony?.networkOperatorName.orEmpty()).getYmobile(Build.MODEL)
    }

    override fun getLocations(): Single<Locations> = locationService.getLocations()
}
